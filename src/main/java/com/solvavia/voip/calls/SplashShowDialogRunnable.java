package com.solvavia.voip.calls;

final class SplashShowDialogRunnable implements Runnable {
    final SplashScreen screen;

    private SplashShowDialogRunnable(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    SplashShowDialogRunnable(SplashScreen splashScreen, byte b) {
        this(splashScreen);
    }

    @Override
    public final void run() {
        this.screen.showDialog(100);
    }
}
