/*
 * Keeps the adapter's list of selected contact ids in step with a row's checkbox. The handler
 * finds the row's ContactViewHolder and then adds or removes that holder's id.
 */
package com.solvavia.voip.calls;

import android.view.View;
import android.widget.CompoundButton;

final class ContactCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final InviteContactsAdapter adapter;

    ContactCheckChangeListener(InviteContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The row view is two levels above the checkbox. Its tag is the holder that newView set.
        View row = (View) buttonView.getParent().getParent();
        ContactViewHolder holder = (ContactViewHolder) row.getTag();

        // Each branch first checks membership, so an id is never added twice and never removed
        // when it is absent.
        if (adapter.selectedContacts.contains(holder.contactId) && isChecked == false) {
            adapter.selectedContacts.remove(holder.contactId);
        } else if (!adapter.selectedContacts.contains(holder.contactId) && isChecked == true) {
            adapter.selectedContacts.add(holder.contactId);
        }
    }
}
