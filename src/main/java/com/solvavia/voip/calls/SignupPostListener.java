/*
 * Dialog button handler that posts a SignupRequestRunnable to a Handler on the current thread, so
 * the signup request starts after the click finishes.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupPostListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupPostListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Handler().post(new SignupRequestRunnable(this.activity));
    }
}
