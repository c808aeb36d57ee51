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
        SignupActivity.showProgressDialog(this.activity);
        this.activity.countdownTimer = new PinVerificationTimer(this).start();
        SignupActivity.sendSignupRequest(this.activity, "requesttype", "pinverification");
    }
}
