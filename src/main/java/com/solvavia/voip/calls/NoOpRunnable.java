/*
 * Runnable that does nothing when run; it only keeps a reference to the dialer GUI.
 */
package com.solvavia.voip.calls;

final class NoOpRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    NoOpRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
    }
}
