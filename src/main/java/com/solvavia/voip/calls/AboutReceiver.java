/*
 * Relays broadcast extras to an AboutActivity: a balance string becomes its status text, and
 * otherwise a registration boolean sets its status icon. Intents without extras are ignored.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class AboutReceiver extends BroadcastReceiver
{
    final AboutActivity activity;

    AboutReceiver(AboutActivity aboutActivity)
    {
        activity = aboutActivity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        android.os.Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Balance is checked first, so an intent carrying both keys updates only the text.
            if (bundle.containsKey("com.revesoft.itelmobiledialer.message.update_balance"))
            {
                activity.setStatusText(bundle.getString("com.revesoft.itelmobiledialer.message.update_balance"));
            } else
            if (bundle.containsKey("com.revesoft.itelmobiledialer.message.update_registration_image"))
            {
                activity.setStatusIcon(bundle.getBoolean("com.revesoft.itelmobiledialer.message.update_registration_image"));
            }
        }
    }
}
