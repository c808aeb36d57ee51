/*
 * Builds an invite screen in code: a header with a balance text and a registration image sits
 * above a ViewPager whose pages come from InviteFragmentPagerAdapter. Balance and registration
 * changes arrive through InviteFriendsReceiver on the local dialpad broadcast, and each is applied
 * by a runnable posted to the activity's handler. The static invite helpers look up the phone
 * numbers or email addresses of the given contact ids with columnOf. Then they either broadcast a
 * sendsms request or start an ACTION_SEND mail. onCreateDialog builds the invite dialogs and gives
 * their listeners this activity.
 */
package com.solvavia.voip.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.util.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite friends: balance and registration state over one page, the contact list of InviteFriendsFragment.
 */
public class InviteFriendsActivity extends FragmentActivity {
	static Context appContext;
	static ScrollStateListener scrollListener;
	/**
	 * Raw list of the chosen contact ids; dialogs 101 and 102 show its size as the number
	 * selected.
	 */
	ArrayList selectedContacts = new ArrayList();
	/**
	 * Bound to the looper of the thread that creates the activity, so posted header updates run
	 * there.
	 */
	private final Handler handler = new Handler();
	private final InviteFriendsReceiver receiver = new InviteFriendsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		TextView info = new TextView(this);
		info.setId(R.id.info);
		// Width 0 with weight 1 lets the text take all the header width the 48-pixel image leaves.
		header.addView(info, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ImageView status = new ImageView(this);
		status.setId(R.id.registration_status);
		header.addView(status, new LinearLayout.LayoutParams(48, 48));
		content.addView(header);
		ViewPager pager = new ViewPager(this);
		// A ViewPager needs a view id before a fragment adapter can attach its pages.
		pager.setId(R.id.invite_pager);
		// Height 0 with weight 1 gives the pager all the height below the header.
		content.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);
		pager.setAdapter(new InviteFragmentPagerAdapter(this, getSupportFragmentManager()));

		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.revesoft.dialer.dialpad_intent_filter"));
		// Broadcasts sent before this screen existed are not replayed: start from the shared state.
		if (ITelMobileDialerGUI.balance != null) {
			updateBalance(ITelMobileDialerGUI.balance);
		}
		// The registration image starts from the static SIPProvider state rather than waiting for
		// a broadcast.
		updateRegistrationImage(SIPProvider.registered);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would stay registered
		// after the screen is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	void updateBalance(String balance) {
		// The text is set by a posted runnable, so it runs after the current message on the
		// handler's thread.
		handler.post(new InfoTextRunnable(this, getString(R.string.invite_balance, balance)));
	}

	void updateRegistrationImage(boolean registered) {
		handler.post(new InviteRegistrationImageUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
	}

	/** One sendsms to the numbers of the given contacts, with the invite text. */
	static void inviteBySms(InviteFriendsActivity activity, ArrayList ids) {
		// A contact with several numbers adds each of them, and one with none adds nothing; an
		// empty result sends no broadcast.
		List<String> numbers = columnOf(activity, Phone.CONTENT_URI, Phone.CONTACT_ID, Phone.NUMBER, ids);
		if (numbers.isEmpty()) {
			return;
		}
		Intent intent = new Intent("com.solvavia.voip.callsguiintent");
		intent.putExtra("sendsms", "");
		// All numbers go in one String array, so one request covers every selected contact.
		intent.putExtra("to1", numbers.toArray(new String[0]));
		intent.putExtra("compose", activity.getString(R.string.sms_content));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/** One mail to the addresses of the given contacts, with the invite subject and text. */
	static void inviteByEmail(InviteFriendsActivity activity, ArrayList ids) {
		List<String> addresses = columnOf(activity, Email.CONTENT_URI, Email.CONTACT_ID, Email.ADDRESS, ids);
		if (addresses.isEmpty()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
		i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
		// EXTRA_EMAIL takes an array, so every address becomes a recipient of the same mail.
		i.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[0]));
		activity.startActivity(i);
	}

	private static List<String> columnOf(Context context, Uri uri, String idColumn, String column, ArrayList ids) {
		List<String> values = new ArrayList<String>();
		// Null or empty ids return an empty list without a query, which also keeps "IN ()" out of
		// the selection.
		if (ids == null || ids.isEmpty()) {
			return values;
		}
		// The ids' string forms are joined into the selection text, for example ids 3 and 7 give
		// "IN (3,7)"; duplicates in the result are kept.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
				idColumn + " IN (" + TextUtils.join(",", ids) + ")", null, null);
		// A null cursor yields an empty list, which makes both invite helpers return without
		// sending.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
			cursor.close();
		}
		return values;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The builder and the field are made for every id, but only dialogs 103 and 104 use the
		// field.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.invite_title);
		EditText field = new EditText(this);
		switch (id) {
		case 101:
			// Dialog 101 confirms an SMS to the selected contacts; Cancel only dismisses, and back
			// runs InviteCancelListener.
			return builder.setMessage(getString(R.string.invite_sms_selected, selectedContacts.size()))
					.setPositiveButton(R.string.invite_send, new SmsContactsInviteListener(this))
					.setNegativeButton(android.R.string.cancel, null)
					.setOnCancelListener(new InviteCancelListener(this)).create();
		case 102:
			// Dialog 102 confirms a mail; both Cancel and back run the dismiss listeners.
			return builder.setMessage(getString(R.string.invite_email_selected, selectedContacts.size()))
					.setPositiveButton(R.string.invite_send, new EmailContactsInviteListener(this))
					.setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this))
					.setOnCancelListener(new DismissDialogCancelListener(this)).create();
		case 103:
			// Dialog 103 takes one typed number with a phone keypad.
			field.setInputType(InputType.TYPE_CLASS_PHONE);
			return builder.setMessage(R.string.invite_sms_number).setView(field)
					.setPositiveButton(R.string.invite_send, new SmsInviteClickListener(this, field))
					.setNegativeButton(android.R.string.cancel, null).create();
		case 104:
			// Dialog 104 takes one typed address with an email keyboard.
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			return builder.setMessage(R.string.invite_email_address).setView(field)
					.setPositiveButton(R.string.invite_send, new EmailInviteClickListener(this, field))
					.setNegativeButton(android.R.string.cancel, null).create();
		}
		// Any other id goes to the base Activity, which returns null.
		return super.onCreateDialog(id);
	}
}
