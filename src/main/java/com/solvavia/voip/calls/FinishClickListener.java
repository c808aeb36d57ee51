/*
 * Dialog button handler that finishes the root activity, whichever button index it is attached to.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    FinishClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
