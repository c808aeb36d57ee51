/*
 * Shows the root activity's managed network-unavailable dialog when run, so showing it can be
 * deferred by posting.
 */
package com.solvavia.voip.calls;

final class ShowNetworkUnavailableRunnable implements Runnable {
    final RootActivity activity;

    ShowNetworkUnavailableRunnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        this.activity.showDialog(RootActivity.DIALOG_NETWORK_UNAVAILABLE);
    }
}
