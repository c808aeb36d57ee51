/*
 * On any dialog button, removes dialog 102 from the invite activity, so the next showDialog(102)
 * builds the dialog again.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final InviteFriendsActivity activity;

    DismissDialogClickListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(102);
    }
}
