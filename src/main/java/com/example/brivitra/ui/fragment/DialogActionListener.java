/*
 * Routes a dialog button press to one of three targets, chosen by an int code. The stored object
 * is cast to the type each branch expects.
 */
package com.example.brivitra.ui.fragment;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object target;

    public DialogActionListener(int code, Object obj) {
        this.code = code;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.target;
        switch (this.code) {
            case 0:
                dialog.dismiss();
                ((CategoryFragment) obj).retry(true);
                return;
            case 1:
                ((QuizOptionHandler) obj).invoke(dialog, Integer.valueOf(which));
                return;
            default:
                ((QuizToggleAction) obj).invoke();
                dialog.dismiss();
                return;
        }
    }
}
