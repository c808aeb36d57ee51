package com.solvavia.voip.calls;

final class NoOpRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    private NoOpRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    NoOpRunnable(ITelMobileDialerGUI dialerGui, byte unused)
    {
        this(dialerGui);
    }

    /**
     * Deliberately does nothing when posted.
     */
    public final void run()
    {
    }
}
