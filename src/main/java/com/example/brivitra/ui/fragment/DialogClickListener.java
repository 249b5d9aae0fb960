/*
 * Handles a dialog button press by closing the dialog and then running a stored Function0. The int
 * code picks a branch, but both branches do the same work.
 */
package com.example.brivitra.ui.fragment;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Function0 action;

    public DialogClickListener(Function0 action, int code) {
        this.code = code;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                // Dismissing comes first, so the action runs after the dialog has been asked to
                // close.
                dialog.dismiss();
                // The action's return value is ignored.
                this.action.invoke();
                return;
            default:
                dialog.dismiss();
                this.action.invoke();
                return;
        }
    }
}
