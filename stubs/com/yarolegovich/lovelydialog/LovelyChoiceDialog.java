// Stand-in written for this project: LovelyDialog's choice dialog (a multi-choice list whose
// chosen positions and items go to the listener on confirm), built on android.app.AlertDialog.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items as a multi-choice list, labelled with String.valueOf and all unchecked at first,
 * and records each tick in a shared array; confirm (OK unless text is set) passes the ticked
 * positions and items, in list order, to the listener.
 */
public class LovelyChoiceDialog extends BaseLovelyDialog<LovelyChoiceDialog> {

    public interface OnItemsSelectedListener<T> {
        void onItemsSelected(List<Integer> positions, List<T> items);
    }

    private Object[] items;
    private OnItemsSelectedListener<Object> listener;
    private CharSequence confirmText;

    public LovelyChoiceDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    @SuppressWarnings("unchecked")
    public <T> LovelyChoiceDialog setItemsMultiChoice(T[] items, OnItemsSelectedListener<T> listener) {
        this.items = items;
        this.listener = (OnItemsSelectedListener<Object>) listener;
        return this;
    }

    public LovelyChoiceDialog setConfirmButtonText(CharSequence text) {
        this.confirmText = text;
        return this;
    }

    @Override
    protected void configure(AlertDialog.Builder builder) {
        if (items == null) {
            return;
        }
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = String.valueOf(items[i]);
        }
        final boolean[] checked = new boolean[items.length];
        builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<Integer> positions = new ArrayList<>();
                List<Object> chosen = new ArrayList<>();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        positions.add(i);
                        chosen.add(items[i]);
                    }
                }
                listener.onItemsSelected(positions, chosen);
            }
        };
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, confirm);
        } else {
            builder.setPositiveButton(android.R.string.ok, confirm);
        }
    }
}
