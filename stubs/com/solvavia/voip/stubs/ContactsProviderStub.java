package com.solvavia.voip.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import org.robolectric.Robolectric;

/**
 * Stands for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It holds the few contacts it is given and answers the ContactsContract URIs the
 * app queries: contacts, contacts/filter/<text>, contacts/<id>/photo, data/phones, data/emails and
 * phone_lookup/<number>. Tests and the start register it with {@link #register()}.
 */
public class ContactsProviderStub extends ContentProvider {

	private static final byte[] PHOTO = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQy7sDAAIWAWlXT0K6AAAAAElFTkSuQmCC", 0);
	private static final int CONTACTS = 1, FILTER = 2, PHOTO_OF = 3, PHONES = 4, EMAILS = 5, LOOKUP = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/filter/*", FILTER);
		MATCHER.addURI(a, "contacts/#/photo", PHOTO_OF);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
	}

	private SQLiteDatabase db;

	/** Installs a new, empty stand-in as the contacts provider of the running Robolectric app. */
	public static ContactsProviderStub register() {
		return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact (number and email may be null) and returns its id. */
	public long add(String name, String number, String email, boolean withPhoto) {
		ContentValues c = new ContentValues();
		c.put("display_name", name);
		c.put("display_name_primary", name);
		c.put("has_phone_number", number == null ? 0 : 1);
		long id = db.insert("contacts", null, c);
		if (withPhoto) {
			c.clear();
			c.put("photo_id", id);
			c.put("photo_uri", ContactsContract.Contacts.CONTENT_URI + "/" + id + "/photo");
			c.put("data15", PHOTO);
			db.update("contacts", c, "_id=" + id, null);
		}
		for (String table : new String[] { "phones", "emails" }) {
			String value = table.equals("phones") ? number : email;
			if (value != null) {
				c.clear();
				c.put("contact_id", id);
				c.put("display_name", name);
				c.put("data1", value);
				db.insert(table, null, c);
			}
		}
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, display_name_primary TEXT,"
				+ " has_phone_number INTEGER, photo_id INTEGER, photo_uri TEXT, data15 BLOB)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
		db.execSQL("CREATE VIEW lookup AS SELECT c._id AS _id, c.display_name AS display_name, c.photo_id AS photo_id,"
				+ " c.photo_uri AS photo_uri, p.data1 AS number FROM phones p JOIN contacts c ON c._id = p.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table, where = null;
		String[] args = null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case FILTER:
			table = "contacts";
			where = "(display_name LIKE ? OR display_name LIKE ?)";
			args = new String[] { uri.getLastPathSegment() + "%", "% " + uri.getLastPathSegment() + "%" };
			break;
		case PHOTO_OF:
			table = "contacts";
			where = "_id = " + uri.getPathSegments().get(1) + " AND data15 NOT NULL";
			break;
		case PHONES:
			table = "phones";
			break;
		case EMAILS:
			table = "emails";
			break;
		case LOOKUP:
			table = "lookup";
			where = "number = ?";
			args = new String[] { uri.getLastPathSegment() };
			break;
		default:
			return null;
		}
		if (selection != null) {
			where = where == null ? selection : where + " AND (" + selection + ")";
			args = selectionArgs == null ? args : selectionArgs; // the app's own selections never mix both
		}
		Cursor cursor = db.query(table, projection, where, args, null, null,
				sortOrder == null ? null : sortOrder.replace("LOCALIZED", "NOCASE"));
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}
}
