/*
 * Shows the GUI's managed dialog with id 12 when run, so callers can post the dialog to a handler.
 */
package com.solvavia.voip.calls;

final class ShowDialogRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    ShowDialogRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        gui.showDialog(12);
    }
}
