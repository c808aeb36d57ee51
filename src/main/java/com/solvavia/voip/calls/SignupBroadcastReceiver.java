/*
 * Drives the signup flow from two kinds of broadcast. An SMS from the configured signup sender has
 * its body stored as TEMP_PIN and starts PIN verification. The app's signup intent carries a
 * requesttype of success, sms_ack or pin_received. Success sets flagged, restarts the SIP provider
 * and closes the screen.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

final class SignupBroadcastReceiver extends BroadcastReceiver {
    final SignupActivity activity;

    SignupBroadcastReceiver(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only the first PDU is parsed, so a message split into several parts yields just
                // its first part as the PIN.
                SmsMessage createFromPdu = SmsMessage.createFromPdu((byte[]) ((Object[]) extras.get("pdus"))[0]);
                String messageBody = createFromPdu.getMessageBody();
                String originatingAddress = createFromPdu.getOriginatingAddress();
                // The sender is compared without regard to case against the signup_sms_token
                // string, and SMS from any other sender are ignored.
                if (originatingAddress.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token))) {
                    Toast.makeText(this.activity, originatingAddress + ":" + messageBody, 2000).show();
                    this.activity.prefs.edit().putString("TEMP_PIN", messageBody).commit();
                    // Verification is posted rather than run inline, so it starts after onReceive
                    // returns, while the waiting dialog from the signup request closes right away.
                    new Handler().post(new PinVerificationRunnable(this.activity));
                    SignupActivity.dismissWaitingDialog(this.activity);
                }
            }
        } else if (intent.getAction().equals("com.revesoft.itelmobiledialer.signupintent")) {
            Bundle extras2 = intent.getExtras();
            if (extras2 != null) {
                String string = extras2.getString("requesttype");
                if (string.equalsIgnoreCase("success")) {
                    SignupActivity.dismissProgressDialog(this.activity);
                    this.activity.resetScreen();
                    Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                    // flagged is set before finishing so that a running PinVerificationTimer's
                    // onFinish skips the invalid-password path.
                    this.activity.flagged = true;
                    this.activity.restartSipProvider();
                    this.activity.finish();
                } else if (string.equalsIgnoreCase("sms_ack")) {
                    // sms_ack marks the SMS as received, which stops SignupRequestTimer from
                    // resending the signup request on later ticks.
                    SignupActivity.markSmsReceived(this.activity);
                } else if (string.equalsIgnoreCase("pin_received")) {
                    // pin_received starts verification the same way a matching SMS does, but
                    // stores no PIN here.
                    new Handler().post(new PinVerificationRunnable(this.activity));
                    SignupActivity.dismissWaitingDialog(this.activity);
                }
            }
        }
    }
}
