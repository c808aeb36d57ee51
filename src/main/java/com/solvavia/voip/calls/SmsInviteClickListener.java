/*
 * Dialog button listener that turns a number typed into the given field into an in-app local
 * broadcast SMS request. The number travels as a one-item array under "to1", and the app's SMS
 * invite text under "compose".
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

final class SmsInviteClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    private final EditText text;

    SmsInviteClickListener(InviteFriendsActivity activity, EditText text) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String smsNumber = this.text.getText().toString();

        String[] destinations = null;
        // An empty field returns before any broadcast is sent.
        if (!smsNumber.isEmpty()) {
            destinations = new String[]{smsNumber};
        } else {
            return;
        }

        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra("sendsms", "");
        // Sent as an array, the same form a request to several numbers would take.
        intent.putExtra("to1", destinations);
        intent.putExtra("compose", activity.getString(R.string.sms_content));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
