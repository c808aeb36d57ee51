/*
 * Runnable that, when run, sets the background of the rate activity's registration status image to
 * the resource id it was built with.
 */
package com.solvavia.voip.calls;

import android.widget.ImageView;

final class RateRegistrationImageUpdater implements Runnable {

    private final int backgroundRes;
    final RateActivity activity;

    RateRegistrationImageUpdater(RateActivity activity, int backgroundRes) {
        this.backgroundRes = backgroundRes;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(backgroundRes);
    }

}
