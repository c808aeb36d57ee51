/*
 * Starts the signup request: saves the phone number as both username and phone, shows the waiting
 * dialog and starts a 20-second SignupRequestTimer.
 */
package com.solvavia.voip.calls;

final class SignupRequestRunnable implements Runnable {
    final SignupActivity activity;

    SignupRequestRunnable(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void run() {
        // Non-digits are stripped, so "+1 (555) 010" becomes "1555010", and both keys get the same
        // value.
        this.activity.prefs.edit().putString("username", this.activity.phoneNumber.replaceAll("\\D", "")).putString("phone", this.activity.phoneNumber.replaceAll("\\D", "")).commit();
        SignupActivity.showWaitingDialog(this.activity);
        this.activity.countdownTimer = new SignupRequestTimer(this).start();
    }
}
