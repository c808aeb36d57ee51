/*
 * Saves the password field to prefs synchronously, reports RESULT_OK to the caller and finishes
 * the settings activity.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.content.DialogInterface;

final class PasswordSaveListener implements DialogInterface.OnClickListener {
    final SettingsChangeActivity activity;

    PasswordSaveListener(SettingsChangeActivity settingsChangeActivity) {
        this.activity = settingsChangeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.prefs.edit().putString("password", this.activity.passwordField.getText().toString()).commit();
        // The result is set before finish() so that it reaches the activity that started this one.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
