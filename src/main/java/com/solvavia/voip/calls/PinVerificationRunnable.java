/*
 * Starts one PIN verification round: shows the progress dialog, starts an 8-second timer that
 * resends every 2 seconds, and sends the first pinverification request at once.
 */
package com.solvavia.voip.calls;

final class PinVerificationRunnable implements Runnable {
    final SignupActivity activity;

    PinVerificationRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void run() {
        SignupActivity.showProgressDialog(this.activity);
        this.activity.countdownTimer = new PinVerificationTimer(this).start();
        SignupActivity.sendGuiMessage(this.activity, "requesttype", "pinverification");
    }
}
