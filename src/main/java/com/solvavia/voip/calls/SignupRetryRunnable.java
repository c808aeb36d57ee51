package com.solvavia.voip.calls;

final class SignupRetryRunnable implements Runnable {
    final SignupRetryListener listener;

    SignupRetryRunnable(SignupRetryListener signupRetryListener) {
        this.listener = signupRetryListener;
    }

    @Override
    public final void run() {
        SignupActivity.sendImeiSms(this.listener.activity);
    }
}
