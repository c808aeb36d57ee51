/*
 * Dialog button handler that opens the Options activity for a result with request code 100010, so
 * the root activity hears of its return in onActivityResult.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenOptionsClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    OpenOptionsClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivityForResult(new Intent(this.activity, Options.class), 100010);
    }
}
