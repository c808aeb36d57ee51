package com.solvavia.voip.calls;

import android.content.DialogInterface;

/**
 * Yes button of the no-balance dialog: the call goes ahead even though the balance reads as zero.
 */
final class DialerNoBalanceCallListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    DialerNoBalanceCallListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Places a call to the number shown when clicked and closes dialog 14.
        gui.placeCall(gui.getNumber(), 14);
    }
}
