/*
 * Closes the whole dialer activity, not only the dialog, when the dialog it is attached to is
 * cancelled.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerFinishCancelListener
implements DialogInterface.OnCancelListener {
    final ITelMobileDialerGUI gui;

    DialerFinishCancelListener(ITelMobileDialerGUI gui) {
    	this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        gui.finish();
    }
}
