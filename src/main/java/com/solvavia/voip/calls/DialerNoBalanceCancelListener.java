/*
 * Dismisses dialog 14 when it is cancelled; the id must match the one the dialer used to show that
 * dialog.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerNoBalanceCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    DialerNoBalanceCancelListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        gui.dismissDialog(14);
    }
}
