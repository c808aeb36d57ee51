package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DialerDialog14ClickListener implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;

    DialerDialog14ClickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Places a call to the number shown when clicked, using mode 14.
        gui.placeCall(gui.getNumber(), 14);
    }
}
