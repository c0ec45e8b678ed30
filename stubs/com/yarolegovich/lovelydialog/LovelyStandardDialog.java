// Stand-in written for this project: LovelyDialog's standard dialog (title, message, positive and
// negative buttons), built on android.app.AlertDialog.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class LovelyStandardDialog extends BaseLovelyDialog<LovelyStandardDialog> {

    /** How the buttons are laid out; the platform dialog arranges its buttons itself. */
    public enum ButtonLayout {
        VERTICAL
    }

    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;

    public LovelyStandardDialog(Context context) {
        super(context, 0);
    }

    /**
     * This stub ignores buttonLayout, unlike LovelyDialog, which uses it to lay the buttons out.
     */
    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context, 0);
    }

    public LovelyStandardDialog setPositiveButtonText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public LovelyStandardDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveListener = listener;
        return setPositiveButtonText(text);
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButtonText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        this.negativeListener = listener;
        return setNegativeButtonText(text);
    }

    @Override
    protected void configure(AlertDialog.Builder builder) {
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, buttonListener(positiveListener));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, buttonListener(negativeListener));
        }
    }
}
