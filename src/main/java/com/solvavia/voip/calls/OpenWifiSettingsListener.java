/*
 * Dialog button handler that opens the system Wi-Fi settings screen and, once it is launched,
 * calls RootActivity.onWifiSettingsOpened with the activity.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    OpenWifiSettingsListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        RootActivity.onWifiSettingsOpened(this.activity);
    }
}
