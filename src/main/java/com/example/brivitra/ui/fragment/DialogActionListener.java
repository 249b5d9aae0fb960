/*
 * Routes a dialog button press to one of three targets, chosen by an int code. The stored object
 * is cast to the type each branch expects.
 */
package com.example.brivitra.ui.fragment;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object target;

    public DialogActionListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                dialog.dismiss();
                ((CategoryFragment) target).retry(true);
                return;
            case 1:
                ((QuizOptionHandler) target).invoke(dialog, which);
                return;
            default:
                ((QuizToggleAction) target).invoke();
                dialog.dismiss();
                return;
        }
    }
}
