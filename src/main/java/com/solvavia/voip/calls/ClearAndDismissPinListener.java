/*
 * Dialog button handler for the signup screen that empties the number field and then dismisses the
 * managed dialog with id 5.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class ClearAndDismissPinListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ClearAndDismissPinListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.numberField.setText("");
        this.activity.dismissDialog(5);
    }
}
