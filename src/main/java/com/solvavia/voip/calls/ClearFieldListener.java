/*
 * Dialog button handler that empties the signup screen's number field without dismissing any
 * dialog itself.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class ClearFieldListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ClearFieldListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.numberField.setText("");
    }
}
