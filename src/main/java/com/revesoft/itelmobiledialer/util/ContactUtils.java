/*
 * Answers contact questions about a phone number through the contacts provider's phone-lookup
 * filter. Every public method reads one column of the first match through lookup. Each returns
 * null when there is no match, when the number is empty or when the provider fails.
 */
package com.revesoft.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/** Looks a number up in the phone's contacts; null where there is no match. */
public final class ContactUtils {

	private ContactUtils() {
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		// The matched contact's _ID is turned into a contact URI. A missing photo stream, a bad id
		// or a read error all give null, and try-with-resources closes the stream.
		String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
		if (id == null) {
			return null;
		}
		try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)))) {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (RuntimeException | IOException e) {
			return null;
		}
	}

	private static String lookup(Context context, String number, String column) {
		if (number == null || number.length() == 0) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			// Only the requested column is queried and only the first row is read. The cursor is
			// closed in finally on every path.
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// no contacts provider
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
