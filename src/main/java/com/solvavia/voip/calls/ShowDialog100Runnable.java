package com.solvavia.voip.calls;

final class ShowDialog100Runnable implements Runnable {
    final RootActivity activity;

    private ShowDialog100Runnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    ShowDialog100Runnable(RootActivity rootActivity, byte b) {
        this(rootActivity);
    }

    @Override
    public final void run() {
        this.activity.showDialog(100);
    }
}
