/*
 * Clears the dialled-number state: the pending number, the displayed number, the rate and duration
 * views, the digit buffer and the number field.
 */
package com.solvavia.voip.calls;

final class ResetDisplayRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    ResetDisplayRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        // pendingNumber is static, so clearing it here affects every GUI instance.
        ITelMobileDialerGUI.pendingNumber = "";
        gui.displayedNumber = "";
        gui.rateView.setText("");
        gui.durationView.setText("");
        gui.numberBuffer = new StringBuilder();
        gui.numberView.setText("");
    }
}
