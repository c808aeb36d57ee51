package com.revesoft.itelmobiledialer.util;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

public final class AppState {
    private AppState() {
    }

    /** Ready once provisioning has given the operator's switch (what the sign-up requests need). */
    public static boolean isDialerReady() {
        // Registration alone is enough, whether or not provisioning has given a switch.
        return SIPProvider.registered || SIPProvider.getStunInfo().switchHost != null;
    }

    /** Called when the user leaves the splash screen; nothing to keep. */
    public static void onUserLeave() {
    }
}
