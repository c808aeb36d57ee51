/*
 * On cancel, removes the invite activity's dialog 102, which the fragment shows for an email
 * invite when contacts are selected.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class DismissDialogCancelListener implements DialogInterface.OnCancelListener {
    final InviteFriendsActivity activity;

    DismissDialogCancelListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(102);
    }
}
