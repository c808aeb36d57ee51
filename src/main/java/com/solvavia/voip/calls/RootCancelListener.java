/*
 * Cancel handler that forwards any dialog cancellation to the root activity's onDialogCancelled,
 * whichever dialog was cancelled.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class RootCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    RootCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.onDialogCancelled();
    }
}
