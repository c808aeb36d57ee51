/*
 * Dialog button handler that turns on the static DialerService.enabled flag and then asks the root
 * activity to reload its options. The flag is set first so the reload sees it.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

import com.revesoft.itelmobiledialer.service.DialerService;

final class DialerServiceEnableListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    DialerServiceEnableListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialerService.enabled = true;
        this.activity.reloadOptions();
    }
}
