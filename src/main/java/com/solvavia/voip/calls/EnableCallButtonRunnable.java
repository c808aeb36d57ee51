/*
 * Sets the dialer GUI's call button enabled state from the enabled field, which is read when run
 * executes.
 */
package com.solvavia.voip.calls;

final class EnableCallButtonRunnable
    implements Runnable
{
    boolean enabled;
    final ITelMobileDialerGUI gui;

    EnableCallButtonRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        gui.callButton.setEnabled(enabled);
    }
}
