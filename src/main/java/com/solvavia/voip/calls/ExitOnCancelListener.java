/*
 * Closes the root activity when a dialog is cancelled, for example by the back key or a touch
 * outside it.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final RootActivity activity;

    ExitOnCancelListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
