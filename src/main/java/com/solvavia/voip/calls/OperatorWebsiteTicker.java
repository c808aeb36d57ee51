package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.signalling.StunInfo;

final class OperatorWebsiteTicker implements Runnable {
    final ITelMobileDialerGUI gui;

    StunInfo stunInfo;
    int websiteIndex;
    
    OperatorWebsiteTicker(ITelMobileDialerGUI gui) {
        this.gui = gui;
        stunInfo = SIPProvider.getStunInfo();
        websiteIndex = 0;
    }

    // Shows the operator websites one after another, switching every 3 seconds
    @Override
    public final void run() {
        // While the dialer is paused nothing is shown and nothing is rescheduled. An empty
        // website list also stops the cycle.
        if (!gui.websitePaused) {
            int size = stunInfo.operatorWebsite.size();
            if (size != 0) {
                // The list can shrink between runs, so a stale index is reset before use.
                if (size <= websiteIndex) {
                    websiteIndex = 0;
                }

                this.gui.websiteView.setText(stunInfo.operatorWebsite.get(websiteIndex));
                // The index wraps around: with three sites it goes 0, 1, 2, 0.
                websiteIndex = (websiteIndex + 1) % size;
                // The next run is scheduled 3000 ms later, on the dialer's handler.
                this.gui.handler.postDelayed(this.gui.websiteTask, 3000);
            }
        }
    }
}
