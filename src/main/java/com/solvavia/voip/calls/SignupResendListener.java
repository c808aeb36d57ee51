package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class SignupResendListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupResendListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SignupActivity.exitApp(this.activity);
    }
}
