/*
 * Cursor adapter behind the invite contacts list. The fragment swaps contact cursors in. newView
 * inflates a row and stores its views in a ContactViewHolder tag, and bindView fills that row with
 * the contact's name, checked state and photo. Checked contact ids live in selectedContacts. Row
 * checkbox listeners edit this list, and the fragment reads it through getSelectedContacts when an
 * invite button is pressed. Photos are not decoded while the shared scroll listener reports a
 * fling.
 */
package com.solvavia.voip.calls;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter to hold invite list
 */
final class InviteContactsAdapter extends CursorAdapter {
    final InviteFriendsActivity activity;
    /**
     * Boxed long contact ids of checked rows. It outlives row recycling, because bindView sets
     * each box from this list.
     */
    ArrayList selectedContacts = null;

    public InviteContactsAdapter(InviteFriendsActivity activity) {
        // Starts with no cursor and with auto-requery off; the fragment's loader supplies cursors
        // through swapCursor.
        super(activity, null, false);
        this.activity = activity;
        selectedContacts = new ArrayList();
    }

    /**
     * Tells whether the current row starts a new first-letter group by comparing initials with the
     * previous row. Example: previous "Anna", current "alice" compares A with A and gives false;
     * current "Bob" gives true. The first row has no previous row, so previousName stays empty and
     * the result is true.
     */
    private static boolean isFirstInSection(Cursor cursor) {
        int oldPosition = cursor.getPosition();
        String curName = cursor.getString(cursor.getColumnIndex("display_name"));
        String previousName = "";
        if (cursor.moveToPosition(oldPosition - 1)) {
            previousName = cursor.getString(cursor.getColumnIndex("display_name"));
        }
        // Moving back is needed, because the caller goes on reading columns at the original
        // position.
        cursor.moveToPosition(oldPosition);
        if (previousName.equalsIgnoreCase("")) {
            return true;
        }
        if (!curName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(previousName.toUpperCase().substring(0, 1))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View newView(Context context, Cursor contactCursor, ViewGroup viewGroup) {
        View rowView = activity.getLayoutInflater().inflate(R.layout.invite_friends_row, null);

        ContactViewHolder holder = new ContactViewHolder();
        holder.name = (TextView) rowView.findViewById(R.id.tvName);
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.invite);
        holder.photo = (ImageView) rowView.findViewById(R.id.contact_image);
        holder.row = rowView;

        // bindView works the flag out again on each bind, so this value only covers a view that
        // has not yet been bound.
        holder.sectionHeader = isFirstInSection(contactCursor);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void bindView(View inflatedRowView, Context context, Cursor contactCursor) {
        // A null cursor binds nothing and leaves the row as it was.
        if (contactCursor == null)
            return;

        // Worked out again on every bind, because a recycled view can show a different position.
        boolean sectionHeader = isFirstInSection(contactCursor);
        ContactViewHolder holder = (ContactViewHolder) inflatedRowView.getTag();
        holder.sectionHeader = sectionHeader;

        String name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
        long contactID = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
        String photo_id = contactCursor.getString(contactCursor.getColumnIndex("photo_id"));

        // Set before setChecked below. The listener left from this row's earlier bind fires on a
        // state change, reads this new id, and finds the list already matching, so nothing
        // changes.
        holder.contactId = contactID;
        holder.name.setText(name);

        // A recycled row still shows its last contact's state, so the box is always set from the
        // saved selection.
        if (selectedContacts.contains(contactID)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A new listener is attached on each bind. It reads the id from the row's tag, not from a
        // captured value.
        holder.checkBox.setOnCheckedChangeListener(new ContactCheckChangeListener(this));

        // no photos are loaded during a fling
        if (InviteFriendsActivity.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (photo_id != null) {
                // Opens the contact's photo through the contacts provider by contact id;
                // try-with-resources closes the stream once the bitmap is decoded.
                try (InputStream photoStream = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(InviteFriendsActivity.appContext.getContentResolver(), ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, contactID))) {
                    holder.photo.setImageBitmap(BitmapFactory.decodeStream(photoStream));
                } catch (IOException e) {
                    // only closing the stream throws it: the photo is shown already
                }
            } else {
                // A null photo id means the contact has no stored photo, so the placeholder is
                // shown.
                holder.photo.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        } else {
            // Setting the placeholder also clears any photo left from the row's earlier contact.
            holder.photo.setImageResource(R.drawable.pic_phonebook_no_image);
        }
    }

    /**
     * False tells the ListView not to assume every row is enabled, so it asks isEnabled for each
     * position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns the live list the checkboxes edit, which the fragment hands to the activity as its
     * selection.
     */
    public ArrayList getSelectedContacts() {
        return this.selectedContacts;
    }
}
