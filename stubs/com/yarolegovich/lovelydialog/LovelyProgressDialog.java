// Stand-in written for this project: LovelyDialog's progress dialog (title, message and a
// spinning progress bar), built on android.app.AlertDialog.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LovelyProgressDialog extends BaseLovelyDialog<LovelyProgressDialog> {

    public LovelyProgressDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected void configure(AlertDialog.Builder builder) {
        builder.setView(new ProgressBar(context));
    }
}
