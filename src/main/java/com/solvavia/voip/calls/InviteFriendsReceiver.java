/*
 * Forwards broadcast extras to an InviteFriendsActivity: a balance string goes to updateBalance,
 * and otherwise a registration boolean goes to updateRegistrationImage. A null intent or missing
 * extras are skipped, and only the first matching key is acted on.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class InviteFriendsReceiver extends BroadcastReceiver
{
    final InviteFriendsActivity activity;

    InviteFriendsReceiver(InviteFriendsActivity inviteActivity)
    {
        activity = inviteActivity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            android.os.Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // When both keys are present, balance wins and the registration image is left
                // untouched.
                if (bundle.containsKey("com.revesoft.itelmobiledialer.message.update_balance"))
                    activity.updateBalance(bundle.getString("com.revesoft.itelmobiledialer.message.update_balance"));
                else
                if (bundle.containsKey("com.revesoft.itelmobiledialer.message.update_registration_image"))
                    activity.updateRegistrationImage(bundle.getBoolean("com.revesoft.itelmobiledialer.message.update_registration_image"));
            }
        }
    }
}
