/*
 * Fills the dialer's number field with the entry the user picks from a list of numbers.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerNumberPickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;
    
    DialerNumberPickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gui.setNumber("");
        // which indexes pickedNumbers, and replaceAll drops every non-digit, so "+12 (345) 67"
        // becomes "1234567".
        gui.setNumber(gui.pickedNumbers.get(which).replaceAll("\\D", ""));
    }
}
