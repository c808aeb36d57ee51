/*
 * Resets and restarts the app from the root activity. It clears the restart flag, deletes the
 * stored STUN_INFO.txt file and resets the SIP provider singleton. It then finishes the activity
 * and uses AlarmManager to schedule its relaunch.
 */
package com.solvavia.voip.calls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

final class ResetAndRestartListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    ResetAndRestartListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Options.restartPending = false;
        this.activity.deleteFile("STUN_INFO.txt");
        SIPProvider.getInstance().reset();
        this.activity.finish();
        // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with request code 123456, so
        // repeated resets leave only one scheduled start.
        Intent intent = new Intent(this.activity, RootActivity.class);
        // Relaunch the root activity one second after finishing
        ((AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(this.activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        Options.restartPending = false;
    }
}
