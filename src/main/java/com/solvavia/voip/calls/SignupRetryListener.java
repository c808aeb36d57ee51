package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupRetryListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupRetryListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Handler().post(new SignupRetryRunnable(this));
    }
}
