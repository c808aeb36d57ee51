/*
 * Wraps a call to SignupActivity.showVerificationStep for the stored activity, so it can run later
 * as a Runnable.
 */
package com.solvavia.voip.calls;

final class SmsSentRunnable implements Runnable {
    final SignupActivity activity;

    SmsSentRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void run() {
        SignupActivity.showVerificationStep(this.activity);
    }
}
