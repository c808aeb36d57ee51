/*
 * Receiver for the rate screen. A dialpad-filter broadcast that carries a rate string updates the
 * rate text, but only while a number is entered. Separately, any received intent whose extras hold
 * the balance key updates the balance, or, failing that, the registration key updates the
 * registration image.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RateBroadcastReceiver extends BroadcastReceiver {

    final RateActivity activity;

    RateBroadcastReceiver(RateActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.revesoft.dialer.dialpad_intent_filter".equals(intent.getAction())) {
            String rate = intent.getStringExtra("rate_duration");
            if (rate != null) {
                // The sender's "undefined" is shown as a readable message instead.
                if (rate.equalsIgnoreCase("undefined"))
                    rate = "Rate Not Available";

                // Skipped when the number field is empty, so a reply that arrives after the field
                // was cleared leaves the rate blank.
                if (activity.numberInput.getText().length() > 0) {
                    activity.rateText.setText(rate);
                }
            }
        }

        // Extras are checked for every intent, whatever its action. If both keys are present, only
        // the balance is applied.
        Bundle msgData = intent.getExtras();
        if (msgData != null) {
            if (msgData.containsKey("com.revesoft.itelmobiledialer.message.update_balance")) {
                String balanceString = msgData.getString("com.revesoft.itelmobiledialer.message.update_balance");
                activity.updateBalance(balanceString);
            } else if (msgData.containsKey("com.revesoft.itelmobiledialer.message.update_registration_image")) {
                boolean state = msgData.getBoolean("com.revesoft.itelmobiledialer.message.update_registration_image");
                activity.updateRegistrationImage(state);
            }
        }
    }
}
