/*
 * Shows the root activity's managed operator-code dialog when run, so showing it can be deferred
 * by posting.
 */
package com.solvavia.voip.calls;

final class ShowOperatorCodeDialogRunnable implements Runnable {
    final RootActivity activity;

    ShowOperatorCodeDialogRunnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        this.activity.showDialog(RootActivity.DIALOG_OPERATOR_CODE);
    }
}
