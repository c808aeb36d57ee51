/*
 * Sets the root activity's status icon background to the drawable id captured at construction, as
 * a Runnable that can be posted.
 */
package com.solvavia.voip.calls;

final class StatusBackgroundRunnable implements Runnable {
    final RootActivity activity;
    private final int resId;

    StatusBackgroundRunnable(RootActivity rootActivity, int resId) {
        this.activity = rootActivity;
        this.resId = resId;
    }

    @Override
    public final void run() {
        this.activity.statusIcon.setBackgroundResource(this.resId);
    }
}
