package com.solvavia.voip.calls;

import android.content.DialogInterface;

/**
 * Yes button of the no-rate dialog, which is shown when the service answered "undefined" for the
 * rate.
 */
final class DialerNoRateCallListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    DialerNoRateCallListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Places a call to the number shown at the moment of the click and closes dialog 13.
        gui.placeCall(gui.getNumber(), 13);
    }
}
