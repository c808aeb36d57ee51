package com.solvavia.voip.calls;

final class EnableCallButtonRunnable
    implements Runnable
{
    /**
     * Set this before posting; it defaults to false, which disables the call button.
     */
    boolean enabled;
    final ITelMobileDialerGUI gui;

    private EnableCallButtonRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    EnableCallButtonRunnable(ITelMobileDialerGUI dialerGui, byte unused)
    {
        this(dialerGui);
    }

    public final void run()
    {
        gui.callButton.setEnabled(enabled);
    }
}
