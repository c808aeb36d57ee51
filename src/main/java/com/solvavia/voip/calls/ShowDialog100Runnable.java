package com.solvavia.voip.calls;

final class ShowDialog100Runnable implements Runnable {
    final RootActivity activity;

    ShowDialog100Runnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        this.activity.showDialog(100);
    }
}
