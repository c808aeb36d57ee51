/*
 * Dialog button listener that sends email invites to the contacts the invite activity holds as
 * selected, then finishes that activity.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class EmailContactsInviteListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;

    EmailContactsInviteListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InviteFriendsActivity.inviteByEmail(activity, activity.selectedContacts);
        activity.finish();
    }
}
