/*
 * Dialog button handler that posts a SendImeiSmsRunnable to a Handler on the current thread's
 * looper, so the work runs after the click returns.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.os.Handler;

final class SendImeiSmsListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SendImeiSmsListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new Handler().post(new SendImeiSmsRunnable(this));
    }
}
