/*
 * Splash-screen dialog handler that saves the typed text as op_code and restarts the SIP provider.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeInputListener implements DialogInterface.OnClickListener {
    final SplashScreen screen;
    private final EditText editText;

    OpCodeInputListener(SplashScreen splashScreen, EditText editText) {
        this.screen = splashScreen;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // commit() writes the preference synchronously, so the value is stored before the restart
        // is called.
        this.screen.prefs.edit().putString("op_code", this.editText.getText().toString()).commit();
        this.screen.restartSipProvider();
    }
}
