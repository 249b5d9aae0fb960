/*
 * Closes the dialog on any button press. The int code selects a branch, but every code only calls
 * dismiss, and the button index is ignored.
 */
package com.example.brivitra.ui.fragment;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int code;

    public DismissDialogListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
