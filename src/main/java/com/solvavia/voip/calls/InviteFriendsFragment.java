/*
 * Contact picker page for invites. onCreateView inflates the layout and stores the application
 * context in a static field of the activity. onActivityCreated wires the search box, the list with
 * its adapter and shared scroll listener, and both invite buttons, then posts the first loader
 * start. The loader queries contacts that have a phone number and a non-empty name, filters them
 * by the search text, and feeds the resulting cursors to the adapter. An invite button copies the
 * adapter's selection to the activity and opens one of four dialogs, chosen by which button was
 * pressed and whether any contact is selected.
 */
package com.solvavia.voip.calls;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.revesoft.itelmobiledialer.util.ScrollStateListener;

import java.util.Objects;

public final class InviteFriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Current filter text; null or empty loads every contact. SearchTextWatcher compares new text
     * with it to skip reloads that change nothing.
     */
    String searchQuery;
    InviteContactsAdapter adapter;
    private ListView listView = null;
    EditText searchText = null;
    private Handler handler = null;
    private ViewGroup rootView = null;
    /**
     * Only the columns the adapter reads: id, display name and photo id.
     */
    private String[] projection = new String[]{
            android.provider.ContactsContract.Contacts._ID,
            android.provider.ContactsContract.Contacts.DISPLAY_NAME,
            android.provider.ContactsContract.Contacts.PHOTO_ID};
    private Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can find the child views after this method returns.
        rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);

        // The application context, not the activity, goes into the static field that the adapter
        // uses to open photo streams.
        InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor so the list stops reading it once the loader resets.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Each finished query replaces the rows the list shows.
        adapter.swapCursor(cursor);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri uri;
        // The box is read when the loader is created, so a restart after typing queries the text
        // as it is now.
        if (searchText != null) {
            searchQuery = searchText.getText().toString();
        }
        // Example: an empty box queries CONTENT_URI for all contacts, while typing "jo" queries
        // CONTENT_FILTER_URI with "jo" appended, the provider's name filter.
        if (searchQuery == null || searchQuery.equals("")) {
            uri = android.provider.ContactsContract.Contacts.CONTENT_URI;
        } else {
            uri = Uri.withAppendedPath(
                    android.provider.ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
        }
        // The selection keeps contacts that have a phone number and a non-null, non-empty primary
        // name. Rows are sorted by display name with localized collation, and the adapter's
        // first-letter grouping relies on this order.
        return new CursorLoader(
                getActivity(),
                uri,
                projection,
                "((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " NOTNULL) AND (" +
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND (" +
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY +
                        " != '' ))", null,
                android.provider.ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;

        // Created on the main thread, where this callback runs; it defers the first load until
        // setup is done.
        handler = new Handler();
        searchText = (EditText) rootView.findViewById(R.id.searchText);

        searchText.addTextChangedListener(new SearchTextWatcher(this));
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // requireNonNull fails at once with an exception if the fragment has no activity.
        adapter = new InviteContactsAdapter(Objects.requireNonNull((InviteFriendsActivity) getActivity()));
        listView.setAdapter(adapter);

        // Stored in the activity's static field, which bindView reads to detect flings. It is set
        // before the posted load, so it exists before any row binds.
        InviteFriendsActivity.scrollListener = new ScrollStateListener(adapter);
        listView.setOnScrollListener(InviteFriendsActivity.scrollListener);

        View inviteBySms = rootView.findViewById(R.id.invite_by_sms);
        View inviteByEmail = rootView.findViewById(R.id.invite_by_email);
        inviteBySms.setOnClickListener(this);
        inviteByEmail.setOnClickListener(this);

        // Loading is posted, not started here, so it runs after this setup has returned.
        handler.post(new InitLoaderRunnable(this));
    }

    @Override
    public void onClick(View v) {
        Log.i("Button Pressed", "Button id: " + v.getId());
        ((InviteFriendsActivity) getActivity()).selectedContacts = ((InviteContactsAdapter) listView.getAdapter()).getSelectedContacts();

        // With nothing selected, dialogs 103 and 104 serve SMS and email; with contacts selected,
        // 101 and 102 do.
        if (((InviteFriendsActivity) getActivity()).selectedContacts.size() == 0) {
            // removeDialog before showDialog makes the activity build each dialog anew on every
            // press.
            switch (v.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(103);
                    ((InviteFriendsActivity) getActivity()).showDialog(103);
                    break;
                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(104);
                    ((InviteFriendsActivity) getActivity()).showDialog(104);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(101);
                    ((InviteFriendsActivity) getActivity()).showDialog(101);
                    break;
                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(102);
                    ((InviteFriendsActivity) getActivity()).showDialog(102);
                    break;
            }
        }
    }
}
