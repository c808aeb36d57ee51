/*
 * Closes the dialer activity on any button of its dialog, since the button index is ignored.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerFinishClickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;
    
    DialerFinishClickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gui.finish();
    }
}
