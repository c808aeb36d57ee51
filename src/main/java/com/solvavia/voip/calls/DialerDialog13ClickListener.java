package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerDialog13ClickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    DialerDialog13ClickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Places a call to the number shown at the moment of the click, using mode 13.
        gui.placeCall(gui.getNumber(), 13);
    }
}
