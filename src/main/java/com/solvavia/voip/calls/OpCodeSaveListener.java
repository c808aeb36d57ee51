/*
 * Root-activity dialog handler that saves the typed text as op_code and then reloads the options.
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeSaveListener implements DialogInterface.OnClickListener {
    final RootActivity activity;
    private final EditText editText;

    OpCodeSaveListener(RootActivity rootActivity, EditText editText) {
        this.activity = rootActivity;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // commit() writes the preference synchronously, so the new op_code is stored before
        // reloadOptions runs.
        this.activity.prefs.edit().putString("op_code", this.editText.getText().toString()).commit();
        this.activity.reloadOptions();
    }
}
