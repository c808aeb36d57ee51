/*
 * Shows the about screen with the app version, social links, a share action and a contact dialog,
 * and routes every registered click through one onClick switch on the view id. Call, SMS and IMS
 * contact actions go out as local broadcasts that carry the contact number, while links, share and
 * email start other activities. Registration status text and icon are seeded from static state in
 * onCreate and applied through a Handler created there, so setStatusText and setStatusIcon need
 * onCreate to have run first.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.util.UpdateUtil;

public class AboutActivity extends Activity implements View.OnClickListener {
	private Handler handler;
	private AlertDialog contactDialog;
	private String appVersion;

	/**
	 * Built with this activity, registered in onCreate for the dialpad filter and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver dialpadReceiver = new AboutReceiver(this);

	/**
	 * Posting through handler runs the update on the thread that created it in onCreate, which is
	 * the UI thread.
	 */
	public final void setStatusText(String text) {
		handler.post(new AboutInfoUpdater(this, text));
	}

	public final void setStatusIcon(boolean iconOn) {
		// For example, true picks the active drawable and false picks the inactive one.
		int resource = iconOn ? R.drawable.active : R.drawable.inactive;
		handler.post(new RegistrationStatusIconRunnable(this, resource));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebookpagelink_button:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_link))));
			break;
		case R.id.twitterpagelink_button:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_link))));
			break;
		case R.id.share_button:

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser_title)));
			break;
		// A new dialog is built on each press and kept in contactDialog so the contact action
		// cases below can dismiss it.
		case R.id.contactus_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(getLayoutInflater().inflate(R.layout.contact_us_dialog_layout, null));
			builder.setTitle(getString(R.string.contact_us_dialog_title));
			contactDialog = builder.create();
			contactDialog.show();
			break;
		// Call, SMS and IMS share one action string and differ only by extra key, so a receiver
		// tells them apart by which key is present.
		case R.id.contact_us_call_button:
			Intent intent = new Intent("com.solvavia.voip.callsguiintent");
			intent.putExtra("startcall", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			// Dismissing relies on contactDialog having been set by the contactus case.
			contactDialog.dismiss();
			break;
		case R.id.contact_us_sms_button:
			Intent intent1 = new Intent("com.solvavia.voip.callsguiintent");
			intent1.putExtra("startsms", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
			contactDialog.dismiss();
			break;
		case R.id.contact_us_email_button:
			Intent intent2 = new Intent(Intent.ACTION_SEND);
			intent2.setType("text/plain");
			intent2.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_email) });
			// Subject and body start empty so only the recipient is filled in.
			intent2.putExtra(Intent.EXTRA_SUBJECT, "");
			intent2.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(intent2); // email activity
			contactDialog.dismiss();
			break;
		case R.id.contact_us_ims_button:
			Intent intent3 = new Intent("com.solvavia.voip.callsguiintent");
			intent3.putExtra("startims", getString(R.string.contact_number));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
			contactDialog.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		handler = new Handler();
		try {
			// If the lookup throws, appVersion stays null and the label below reads the version
			// string followed by null.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("Pmorgan", e.getMessage());
		}
		((TextView) findViewById(R.id.aboutAppVersion)).setText(getString(R.string.version) + " " + appVersion);

		((Button) findViewById(R.id.share_button)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.facebookpagelink_button)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.twitterpagelink_button)).setOnClickListener(this);
		((Button) findViewById(R.id.contactus_button)).setOnClickListener(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.revesoft.dialer.dialpad_intent_filter"));
		// Seeds the indicator from the current static values so it is correct before any broadcast
		// arrives.
		setStatusText(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered);
		// INVISIBLE hides the status indicator when the profile's VOIP flag is false but keeps its
		// layout space.
		if (!SIPProvider.getSipProfileInstance().VOIP)
			findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate so no broadcast reaches a
		// destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	/**
	 * Only when an update is available does this send a local splash_intent broadcast with an
	 * empty check_for_update extra; otherwise it shows a long toast.
	 */
	public void onUpdate(View v) {
		if (UpdateUtil.isUpdateAvailable(this)) {
			Intent initIntentSplashService = new Intent("splash_intent");
			initIntentSplashService.putExtra("check_for_update", "");
			LocalBroadcastManager.getInstance(this).sendBroadcast(initIntentSplashService);
		} else
			Toast.makeText(this, R.string.no_update_available, Toast.LENGTH_LONG).show();
	}
}
