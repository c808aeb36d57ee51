/*
 * Takes broadcasts that update the dialer screen and sends each to one dialer method, chosen by
 * the extra key it carries. Keys are tested in a fixed order and the first match wins, so an
 * intent carrying several keys acts on only one of them. The reset key posts its work to the
 * dialer's handler, while every other branch calls the dialer directly inside onReceive.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DialerMessageReceiver extends BroadcastReceiver {
    final ITelMobileDialerGUI dialerActivity;
    
    DialerMessageReceiver(ITelMobileDialerGUI gui) {
        this.dialerActivity = gui;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // getExtras returns null when the intent carries no extras, and such broadcasts are
        // ignored.
        if (extras != null) {
            if (extras.containsKey("com.revesoft.itelmobiledialer.message.reset_text")) {
                dialerActivity.handler.post(new ResetDisplayRunnable(dialerActivity));
            } else {
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_balance")) {
                    // The balance string is first stored in the static
                    // ITelMobileDialerGUI.balance, so it stays available after this call, and then
                    // shown with setBalance.
                    dialerActivity.setBalance(ITelMobileDialerGUI.balance = extras.getString("com.revesoft.itelmobiledialer.message.update_balance"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_number")) {
                    dialerActivity.setNumber(extras.getString("com.revesoft.itelmobiledialer.message.update_number"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_info")) {
                    dialerActivity.setInfo(extras.getString("com.revesoft.itelmobiledialer.message.update_info"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_operator_name")) {
                    dialerActivity.setOperatorName(extras.getString("com.revesoft.itelmobiledialer.message.update_operator_name"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_operator_website")) {
                	dialerActivity.showOperatorWebsite();
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_number")) {
                    dialerActivity.setNumber("");
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_display_status")) {
                    dialerActivity.setDisplayStatus(extras.getString("com.revesoft.itelmobiledialer.message.update_display_status"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.update_registration_image")) {
                	((RootActivity)dialerActivity.getParent()).showRegistrationStatus(extras.getBoolean("com.revesoft.itelmobiledialer.message.update_registration_image"));
                    return;
                }
                if (extras.containsKey("com.revesoft.itelmobiledialer.message.enable_call_button")) {
                    dialerActivity.setCallButtonEnabled(extras.getBoolean("com.revesoft.itelmobiledialer.message.enable_call_button"));
                    return;
                }
                if (extras.containsKey("rate_duration")) {
                	dialerActivity.setRateDuration(extras.getString("rate_duration"));
                    return;
                }
                // startcall is tested last, so a call starts only when none of the keys above is
                // present.
                if (extras.containsKey("startcall")) {
                    String info = extras.getString("startcall");
                    dialerActivity.startCall(info);
                }
            }
        }
    }
}
