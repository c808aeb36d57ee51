/*
 * Saves the typed text as the opCode when the dialog's button is pressed: it sets the dialer
 * field, stores it under op_code in prefs, then applies it.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialerOpCodeSaveListener
implements DialogInterface.OnClickListener {
    final ITelMobileDialerGUI gui;
    private final EditText input;

    DialerOpCodeSaveListener(ITelMobileDialerGUI gui, EditText text) {
        this.gui = gui;
        input = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gui.opCode = this.input.getText().toString();
        // commit writes synchronously, so the saved value is stored before applyOpCode runs.
        gui.prefs.edit().putString("op_code", gui.opCode).commit();
        gui.applyOpCode();
    }
}
