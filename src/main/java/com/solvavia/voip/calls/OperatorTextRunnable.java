/*
 * Copies the GUI's current operatorName into the operator view, reading the name when run
 * executes.
 */
package com.solvavia.voip.calls;

final class OperatorTextRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    OperatorTextRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        gui.operatorView.setText(gui.operatorName);
    }
}
