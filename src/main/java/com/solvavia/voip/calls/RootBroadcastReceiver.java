/*
 * Receiver for the root activity that acts on the first matching key found in the extras. Keys are
 * checked in this order: operator name, operator fetch, network unavailable, exit, tab
 * notification, update check. Only one action runs per intent.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RootBroadcastReceiver extends BroadcastReceiver {

    final RootActivity activity;

    RootBroadcastReceiver(RootActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras are ignored.
        Bundle msgData = intent.getExtras();

        if (msgData != null) {
            if (msgData.containsKey("operator_name")) {
                // The static pending flag lets only the first operator name through and is cleared
                // here; later names are dropped until the flag is set again.
                if (RootActivity.operatorNamePending) {
                    RootActivity.operatorNamePending = false;
                    activity.operatorName = intent.getExtras().getString("operator_name");
                    activity.updateOperatorName();
                }
            } else if (msgData.containsKey("get_operator")) {
                activity.fetchOperator();
            } else if (msgData.containsKey("newtork_unavialble")) {
                RootActivity.showNetworkUnavailable(activity);
            } else if (msgData.containsKey("exit")) {
                activity.exitApp();
            } else if (msgData.containsKey("show_tab_notification")) {
                activity.showTabNotification();
            } else if (msgData.containsKey("check_for_update")) {
                RootActivity.checkForUpdate(activity);
            }
        }
    }

}
