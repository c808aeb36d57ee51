/*
 * Dialog button handler that exits the app through SignupActivity.exitApp, passing the signup
 * activity, whatever button index it is given.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class SignupExitListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupExitListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SignupActivity.exitApp(this.activity);
    }
}
