package com.solvavia.voip.calls;

final class ShowDialog12Runnable implements Runnable {
    final RootActivity activity;

    private ShowDialog12Runnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    ShowDialog12Runnable(RootActivity rootActivity, byte b) {
        this(rootActivity);
    }

    @Override
    public final void run() {
        this.activity.showDialog(12);
    }
}
