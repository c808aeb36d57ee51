/*
 * Shows the splash screen's managed dialog with id 100 when run, so it can be posted for later.
 */
package com.solvavia.voip.calls;

final class SplashShowDialogRunnable implements Runnable {
    final SplashScreen screen;

    SplashShowDialogRunnable(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override
    public final void run() {
        this.screen.showDialog(100);
    }
}
