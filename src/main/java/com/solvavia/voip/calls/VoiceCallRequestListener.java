/*
 * Dialog button handler that sends a voicecall requesttype message through
 * SignupActivity.sendGuiMessage and changes no screen state itself.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class VoiceCallRequestListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    VoiceCallRequestListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SignupActivity.sendGuiMessage(this.activity, "requesttype", "voicecall");
    }
}
