/*
 * When its dialog is cancelled, asks the dialer to hide the opCode dialog through
 * hideOpCodeDialog, and does nothing else.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerDialogCancelListener implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    DialerDialogCancelListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        gui.hideOpCodeDialog();
    }
}
