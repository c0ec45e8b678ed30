// Stand-in written for this project: the shared part of the LovelyDialog replacement (title,
// message, icon, top colour, cancelable), built on android.app.AlertDialog.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The setters return the concrete dialog type, so a chain may call a subclass method after one
 * of these.
 */
public abstract class BaseLovelyDialog<T extends BaseLovelyDialog<T>> {

    protected final Context context;
    private final int themeRes;
    private CharSequence title;
    private CharSequence message;
    private Drawable icon;
    private Integer iconTintColor;
    private Integer topColor;
    private boolean cancelable = true;
    private AlertDialog dialog;

    protected BaseLovelyDialog(Context context, int themeRes) {
        this.context = context;
        this.themeRes = themeRes;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public T setIcon(int iconRes) {
        this.icon = context.getDrawable(iconRes);
        return self();
    }

    public T setIcon(Bitmap bitmap) {
        this.icon = new BitmapDrawable(context.getResources(), bitmap);
        return self();
    }

    public T setIconTintColor(int color) {
        this.iconTintColor = color;
        return self();
    }

    public T setTopColor(int color) {
        this.topColor = color;
        return self();
    }

    public T setTopColorRes(int colorRes) {
        return setTopColor(context.getColor(colorRes));
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /** Adds what the concrete dialog holds: buttons, items, a progress bar. */
    protected abstract void configure(AlertDialog.Builder builder);

    /** Shows the dialog; a dialog already showing from this object is replaced. */
    public void show() {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRes);
        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        if (icon != null) {
            if (iconTintColor != null) {
                icon.mutate().setTint(iconTintColor);
            }
            builder.setIcon(icon);
        }
        configure(builder);
        dialog = builder.create();
        dialog.show();
        // The platform dialog's title bar takes the top colour.
        View top = dialog.findViewById(context.getResources().getIdentifier("topPanel", "id", "android"));
        if (top != null && topColor != null) {
            top.setBackgroundColor(topColor);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Wraps a caller's button listener: it gets the button that was pressed; the dialog then closes. */
    static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClick(((AlertDialog) d).getButton(which));
            }
        };
    }
}
