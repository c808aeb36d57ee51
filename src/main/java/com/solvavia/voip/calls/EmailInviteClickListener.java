/*
 * Dialog button listener that takes the address typed into the given field. It starts a send
 * intent for an email with the app's invite subject and body, addressed to that address.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class EmailInviteClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;
    private final EditText text;

    EmailInviteClickListener(InviteFriendsActivity activity, EditText text) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inviteeEmail = this.text.getText().toString();
        // An empty field sends nothing, and the click simply ends.
        if (inviteeEmail.isEmpty()) {
            return;
        }
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        String[] emailAddress = {inviteeEmail};

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
        i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
        i.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        activity.startActivity(i);
    }
}
