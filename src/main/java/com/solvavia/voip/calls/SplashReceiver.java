/*
 * Routes each broadcast to the splash screen by which extra key it carries. The keys are checked
 * in a fixed order, so exit wins over every other key.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The splash screen's receiver on "splash_intent": exit, or the service's start outcome.
 */
final class SplashReceiver extends BroadcastReceiver {
    final SplashScreen screen;

    SplashReceiver(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with no extras carries no key to route on, so it is ignored.
        if (extras == null) {
            return;
        }
        if (extras.containsKey("exit")) {
            this.screen.finish();
        } else if (extras.containsKey("operator_name") || extras.containsKey("newtork_unavialble")) {
            this.screen.handler.post(this.screen.splashTask);
        } else if (extras.containsKey("get_operator")) {
            this.screen.postStartupTask();
        }
    }
}
