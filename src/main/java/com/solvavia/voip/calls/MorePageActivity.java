package com.solvavia.voip.calls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Tab 2: a grid of the screens nothing else starts.
 */
public class MorePageActivity extends Activity {
	/**
	 * These are indices into the screens array of performMenuAction and also request codes. Their
	 * order must match that array.
	 */
	static final int ABOUT = 0, INVITE = 1, RATE = 2, PASSWORD = 3, SIGNUP = 4, OPTIONS = 5;

	int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepage);
		GridView grid = (GridView) findViewById(R.id.more_grid);
		// Three columns, as morepage.xml sets; getNumColumns() is not known before the first layout.
		itemSize = getResources().getDisplayMetrics().widthPixels / 3;
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(this, R.string.more_about, R.drawable.icon, ABOUT));
		items.add(new MenuItem(this, R.string.more_invite, R.color.more_invite, INVITE));
		items.add(new MenuItem(this, R.string.more_rate, R.color.more_rate, RATE));
		items.add(new MenuItem(this, R.string.more_password, R.color.more_password, PASSWORD));
		items.add(new MenuItem(this, R.string.more_signup, R.color.more_signup, SIGNUP));
		items.add(new MenuItem(this, R.string.more_options, R.color.more_options, OPTIONS));
		grid.setAdapter(new MenuAdapter(this, items));
	}

	/**
	 * Starts the screen of the item. The password screen answers RESULT_OK once it saved a new password;
	 * Options answers the root (request 100010), which offers a restart after a change.
	 */
	static void performMenuAction(Activity activity, int actionId) {
		// Keep this in the same order as the constants above.
		Class<?>[] screens = { AboutActivity.class, InviteFriendsActivity.class, RateActivity.class,
				SettingsChangeActivity.class, SignupActivity.class, Options.class };
		Intent intent = new Intent(activity, screens[actionId]);
		// Inside a tab host the parent starts Options, so the root receives the result under
		// 100010.
		if (actionId == OPTIONS && activity.getParent() != null)
			activity.getParent().startActivityForResult(intent, 100010);
		else
			activity.startActivityForResult(intent, actionId);
	}

	/** A saved password takes effect at the next registration: the service restarts its SIP provider. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PASSWORD && resultCode == RESULT_OK) {
			Intent intent = new Intent("com.solvavia.voip.callsguiintent");
			intent.putExtra("restart_sip_provider", "");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
}
