package com.solvavia.voip.calls;

final class SmsSentRunnable implements Runnable {
    final SignupActivity activity;

    private SmsSentRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    SmsSentRunnable(SignupActivity signupActivity, byte b) {
        this(signupActivity);
    }

    @Override
    public final void run() {
        SignupActivity.access$1100(this.activity);
    }
}
