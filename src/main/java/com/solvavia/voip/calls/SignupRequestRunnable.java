package com.solvavia.voip.calls;

final class SignupRequestRunnable implements Runnable {
    final SignupActivity activity;

    private SignupRequestRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    SignupRequestRunnable(SignupActivity signupActivity, byte b) {
        this(signupActivity);
    }

    @Override
    public final void run() {
        this.activity.prefs.edit().putString("username", this.activity.phoneNumber.replaceAll("\\D", "")).putString("phone", this.activity.phoneNumber.replaceAll("\\D", "")).commit();
        SignupActivity.access$900(this.activity);
        this.activity.countdownTimer = new SignupRequestTimer(this).start();
    }
}
