/*
 * Sets the background of the about screen's registration_status image to the given drawable id, as
 * a Runnable that callers can post.
 */
package com.solvavia.voip.calls;

import android.widget.ImageView;

final class RegistrationStatusIconRunnable implements Runnable {
    final AboutActivity activity;
    private final int resId;

    RegistrationStatusIconRunnable(AboutActivity aboutActivity, int resId) {
        this.activity = aboutActivity;
        this.resId = resId;
    }

    @Override
    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.resId);
    }
}
