/*
 * Shows the operator website from the STUN info captured at construction. A single entry is set
 * directly, while several are handed to the GUI's websiteTask on its handler; an empty list
 * changes nothing.
 */
package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.signalling.StunInfo;

final class WebsiteRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;
    StunInfo stunInfo;

    WebsiteRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
        stunInfo = SIPProvider.getStunInfo();
    }

    public final void run()
    {
        if (stunInfo.operatorWebsite.size() == 1)
            gui.websiteView.setText(stunInfo.operatorWebsite.get(0));
        else
        if (stunInfo.operatorWebsite.size() > 1)
            gui.handler.post(gui.websiteTask);
    }
}
