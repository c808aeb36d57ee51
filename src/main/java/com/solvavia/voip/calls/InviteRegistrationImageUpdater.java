/*
 * Runnable that, when run, sets the background of the invite activity's registration status image
 * to the resource id it was built with.
 */
package com.solvavia.voip.calls;

import android.widget.ImageView;

final class InviteRegistrationImageUpdater implements Runnable {
    final InviteFriendsActivity activity;
    private final int backgroundRes;

    InviteRegistrationImageUpdater(InviteFriendsActivity activity, int backgroundRes) {
        this.backgroundRes = backgroundRes;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(backgroundRes);
    }
}
