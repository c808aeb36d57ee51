package com.solvavia.voip.calls;

final class ShowDialog12Runnable implements Runnable {
    final RootActivity activity;

    ShowDialog12Runnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        this.activity.showDialog(12);
    }
}
