/*
 * Countdown for PIN verification that runs 8000 ms in total and ticks every 2000 ms. Each tick
 * resends the pinverification request, which gives about four resends at 8000, 6000, 4000 and 2000
 * ms left.
 */
package com.solvavia.voip.calls;

import android.os.CountDownTimer;
import android.widget.Toast;

final class PinVerificationTimer extends CountDownTimer {
    final PinVerificationRunnable runnable;

    PinVerificationTimer(PinVerificationRunnable pinVerificationRunnable) {
        super(8000, 2000);
        this.runnable = pinVerificationRunnable;
    }

    @Override
    public final void onFinish() {
        // The signup success broadcast sets flagged to true. If it is still false when time runs
        // out, the PIN is reported invalid, the progress dialog closes and the screen resets.
        if (!this.runnable.activity.flagged) {
            Toast.makeText(this.runnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
            SignupActivity.dismissProgressDialog(this.runnable.activity);
            this.runnable.activity.resetScreen();
            this.runnable.activity.flagged = false;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        SignupActivity.sendGuiMessage(this.runnable.activity, "requesttype", "pinverification");
    }
}
