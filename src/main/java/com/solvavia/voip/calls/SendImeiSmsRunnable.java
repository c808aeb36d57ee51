/*
 * Defers a call to SignupActivity.sendImeiSms, passing the activity held by the given listener,
 * until run.
 */
package com.solvavia.voip.calls;

final class SendImeiSmsRunnable implements Runnable {
    final SendImeiSmsListener listener;

    SendImeiSmsRunnable(SendImeiSmsListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        SignupActivity.sendImeiSms(this.listener.activity);
    }
}
