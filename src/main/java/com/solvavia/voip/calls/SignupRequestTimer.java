/*
 * Countdown for the signup request that runs 20000 ms in total with a tick every 2000 ms. Each
 * tick resends the signup request until an SMS acknowledgement sets smsReceived.
 */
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
        // When time runs out, the waiting dialog closes and the verification step is shown,
        // whether or not an SMS arrived.
        SignupActivity.dismissWaitingDialog(this.runnable.activity);
        SignupActivity.showVerificationStep(this.runnable.activity);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (!this.runnable.activity.smsReceived) {
            SignupActivity.sendGuiMessage(this.runnable.activity, "requesttype", "signup");
        }
    }
}
