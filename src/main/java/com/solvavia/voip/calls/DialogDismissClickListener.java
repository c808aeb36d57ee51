/*
 * View click handler that dismisses the AlertDialog passed to its constructor, so that a view
 * inside the dialog can close it.
 */
package com.solvavia.voip.calls;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final RootActivity activity;
    private final AlertDialog dialog;

    DialogDismissClickListener(RootActivity rootActivity, AlertDialog alertDialog) {
        this.activity = rootActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
