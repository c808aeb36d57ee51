package com.solvavia.voip.calls;

import android.os.CountDownTimer;

final class SignupRequestTimer extends CountDownTimer {
    final SignupRequestRunnable runnable;

    SignupRequestTimer(SignupRequestRunnable signupRequestRunnable) {
        super(20000, 2000);
        this.runnable = signupRequestRunnable;
    }

    @Override
    public final void onFinish() {
        SignupActivity.access$400(this.runnable.activity);
        SignupActivity.access$1100(this.runnable.activity);
    }

    @Override
    public final void onTick(long j) {
        if (!this.runnable.activity.smsReceived) {
            SignupActivity.access$200(this.runnable.activity, "requesttype", "signup");
        }
    }
}
