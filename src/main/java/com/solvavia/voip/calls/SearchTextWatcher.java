package com.solvavia.voip.calls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Restarts the contact query when the search text really changes.
 */
final class SearchTextWatcher implements TextWatcher {
    final InviteFriendsFragment fragment;

    SearchTextWatcher(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newFilter = this.fragment.searchText.getText().toString();
        // An empty text counts as null, so clearing the field and a field never set are treated
        // the same.
        if (TextUtils.isEmpty(newFilter)) {
            newFilter = null;
        }
        // Don't do anything if both the current and the new filter are empty
        if (fragment.searchQuery == null && newFilter == null) {
            return;
        }

        // Don't do anything if the new filter is the same as the current
        // filter
        if (fragment.searchQuery != null && fragment.searchQuery.equals(newFilter)) {
            return;
        }

        // Reloads the Loader
        fragment.searchQuery = newFilter;
        fragment.getLoaderManager().restartLoader(0, null, fragment);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
