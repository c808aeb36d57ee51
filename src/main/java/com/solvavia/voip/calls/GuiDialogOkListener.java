/*
 * Routes any dialog button press to the dialer GUI's handleDialogClick and discards the button
 * index, just as GuiDialogDismissListener does.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class GuiDialogOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    GuiDialogOkListener(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.handleDialogClick();
    }
}
