// Stand-in written for this project: LovelyDialog's info dialog (title, message and a button
// that closes it), built on android.app.AlertDialog.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;

public class LovelyInfoDialog extends BaseLovelyDialog<LovelyInfoDialog> {

    public LovelyInfoDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected void configure(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, null);
    }
}
