/*
 * Dialog button listener that opens the Options screen for a result with request code 1, whatever
 * button index is passed. The result comes back to the GUI's onActivityResult.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;

final class OptionsOpenListener
    implements android.content.DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    OptionsOpenListener(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.startActivityForResult(new Intent(gui, Options.class), 1);
    }
}
