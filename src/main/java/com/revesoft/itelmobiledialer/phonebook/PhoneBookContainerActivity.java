/*
 * Lists every phone number in the device contacts, sorted by display name in the locale's order,
 * with two lines per row. A tap sends the row's number as "startcall" in a local broadcast on the
 * dialpad action; the activity itself places no call. refresh() can be called again to reread the
 * contacts.
 */
package com.revesoft.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.solvavia.voip.calls.R;

/** Phone book tab: the phone's contact numbers by name; a tap asks the dialer to call the number. */
public class PhoneBookContainerActivity extends Activity implements AdapterView.OnItemClickListener {

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh();
	}

	/** Reads the contacts again. */
	public void refresh() {
		// The _ID column is kept because the cursor adapter needs an _id column.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// swapCursor hands back the previous cursor unclosed, so it is closed here.
		Cursor old = adapter.swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		Intent intent = new Intent("com.revesoft.dialer.dialpad_intent_filter");
		intent.putExtra("startcall", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the current cursor when the screen goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
