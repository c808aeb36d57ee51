/*
 * Dialog button listener that ignores which button was pressed and passes the click to the dialer
 * GUI's handleDialogClick.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class GuiDialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    GuiDialogDismissListener(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.handleDialogClick();
    }
}
