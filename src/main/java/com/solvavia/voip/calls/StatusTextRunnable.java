/*
 * Copies the GUI's current statusText into the status view, reading the text when run executes.
 */
package com.solvavia.voip.calls;

final class StatusTextRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    StatusTextRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        gui.statusView.setText(gui.statusText);
    }
}
