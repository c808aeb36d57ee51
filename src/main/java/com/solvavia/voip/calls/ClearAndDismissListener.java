/*
 * Dialog button handler for the signup screen that empties the number field and then dismisses the
 * managed dialog with id 4.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class ClearAndDismissListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ClearAndDismissListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.numberField.setText("");
        this.activity.dismissDialog(4);
    }
}
