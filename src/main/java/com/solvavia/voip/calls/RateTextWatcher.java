/*
 * Watches the rate screen's number field. An empty field clears the shown rate, and any other text
 * is sent as a rate request in an in-app local broadcast.
 */
package com.solvavia.voip.calls;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;

final class RateTextWatcher implements TextWatcher {
    final RateActivity activity;

    RateTextWatcher(RateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the rate at once, and the receiver ignores replies while the field is empty, so
        // no stale rate returns.
        if (s.length() == 0) {
            activity.rateText.setText("");
            return;
        }

        String phoneNumber = s.toString();
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra("get_rate_duration", phoneNumber);
        // Sent on every text change, so each edit requests the rate for the whole current number.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
