/*
 * Shows the rate for a number that is typed or picked from the contacts, together with the balance
 * and the registration state. RateTextWatcher follows the number field, and the pick button opens
 * the system contact picker. The picked contact's numbers are then offered in a list dialog whose
 * RateOptionClickListener gets this activity. Balance and registration changes arrive through
 * RateBroadcastReceiver and are applied by runnables posted to the handler.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

import java.util.ArrayList;

/**
 * Shows the rate of the typed (or picked) number, the balance and the registration state.
 */
public class RateActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code of the contact picker; onActivityResult ignores every other code.
	 */
	static final int PICK_CONTACT = 1;

	EditText numberInput;
	TextView rateText;
	/**
	 * Numbers of the last picked contact; the dialog items are built from it in the same order, so
	 * a chosen index matches an entry.
	 */
	ArrayList<String> contactNumbers = new ArrayList<String>();
	private Handler handler;
	private final RateBroadcastReceiver receiver = new RateBroadcastReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		// Must exist before updateBalance below, which posts to it; created later it would still
		// be null there.
		handler = new Handler();
		numberInput = (EditText) findViewById(R.id.rate_number);
		rateText = (TextView) findViewById(R.id.rate_text);
		numberInput.addTextChangedListener(new RateTextWatcher(this));
		findViewById(R.id.rate_pick_contact).setOnClickListener(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.revesoft.dialer.dialpad_intent_filter"));
		// Passed even when the shared balance is still null; RateInfoUpdater receives it as it is.
		updateBalance(ITelMobileDialerGUI.balance);
		updateRegistrationImage(SIPProvider.registered);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the pick button registers this listener, so every click opens the picker.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
	}

	/** Offers the picked contact's numbers; RateOptionClickListener puts the chosen one in the field. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other requests, cancelled picks and results without a contact URI.
		if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// Clearing first keeps numbers from an earlier pick out of the new list.
		contactNumbers.clear();
		// The last path segment of the picked contact URI is its id, for example ".../contacts/42"
		// gives "42", bound as the selection argument.
		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { data.getData().getLastPathSegment() }, null);
		while (phones != null && phones.moveToNext())
			contactNumbers.add(phones.getString(0));
		if (phones != null)
			phones.close();
		// A contact without numbers shows no dialog.
		if (!contactNumbers.isEmpty())
			new AlertDialog.Builder(this).setItems(contactNumbers.toArray(new String[0]), new RateOptionClickListener(this)).show();
	}

	final void updateBalance(String balance) {
		handler.post(new RateInfoUpdater(this, balance));
	}

	final void updateRegistrationImage(boolean registered) {
		handler.post(new RateRegistrationImageUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
	}
}
