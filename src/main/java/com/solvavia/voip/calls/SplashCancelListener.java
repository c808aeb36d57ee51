/*
 * Finishes the splash screen when its dialog is cancelled, so backing out of the dialog also
 * leaves the splash.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class SplashCancelListener implements DialogInterface.OnCancelListener {
    final SplashScreen screen;

    SplashCancelListener(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.screen.finish();
    }
}
