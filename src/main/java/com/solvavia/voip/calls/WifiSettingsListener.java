/*
 * Dialog button listener that opens the system Wi-Fi settings and asks the GUI to restart the SIP
 * provider. startActivity returns at once, so the restart does not wait for the user to leave
 * settings.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsListener
    implements android.content.DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    WifiSettingsListener(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        ITelMobileDialerGUI.restartSipProvider(gui);
    }
}
