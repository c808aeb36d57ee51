/*
 * Dialog button listener that sends SMS invites to the contacts the invite activity holds as
 * selected, then finishes that activity.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class SmsContactsInviteListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;

    SmsContactsInviteListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InviteFriendsActivity.inviteBySms(activity, activity.selectedContacts);
        activity.finish();
    }
}
