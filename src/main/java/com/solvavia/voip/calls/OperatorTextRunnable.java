package com.solvavia.voip.calls;

final class OperatorTextRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    private OperatorTextRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    OperatorTextRunnable(ITelMobileDialerGUI dialerGui, byte unused)
    {
        this(dialerGui);
    }

    /**
     * Shows operatorName as it is when the runnable runs.
     */
    public final void run()
    {
        gui.operatorView.setText(gui.operatorName);
    }
}
