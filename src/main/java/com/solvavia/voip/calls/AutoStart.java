/*
 * On any broadcast it receives, launches RootActivity as a launcher entry in a new task unless the
 * stored autostart choice differs from yes.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutoStart extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref;
		int selectedId = R.id.auto_start_yes;
		try {
			pref = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
			// A stored value of another type throws ClassCastException, which is caught so
			// selectedId keeps the yes default.
			selectedId = pref.getInt("autostart", R.id.auto_start_yes); // get the autostart preference
		} catch (ClassCastException cce) {
		}
		// if autostart is ON(default), launch RootActivity!
		if (R.id.auto_start_yes == selectedId) {
			Intent i = new Intent(context, RootActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because the receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
