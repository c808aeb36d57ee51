package com.solvavia.voip.calls;

final class PinVerificationRunnable implements Runnable {
    final SignupActivity activity;

    private PinVerificationRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    PinVerificationRunnable(SignupActivity signupActivity, byte b) {
        this(signupActivity);
    }

    @Override
    public final void run() {
        SignupActivity.access$1200(this.activity);
        this.activity.countdownTimer = new PinVerificationTimer(this).start();
        SignupActivity.access$200(this.activity, "requesttype", "pinverification");
    }
}
