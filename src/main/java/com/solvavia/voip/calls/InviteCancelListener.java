/*
 * Cancel listener that holds the invite activity. Its onCancel body is empty, so cancelling runs
 * no code here.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class InviteCancelListener implements DialogInterface.OnCancelListener {
    final InviteFriendsActivity activity;

    InviteCancelListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
