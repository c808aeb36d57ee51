/*
 * Shows the settings layout with a password field and a save button. A click with an empty field
 * only shows a toast; otherwise it opens the confirmation dialog, whose yes button hands the work
 * to PasswordSaveListener.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes the saved SIP password after a confirmation (PasswordSaveListener saves it and answers RESULT_OK).
 */
public class SettingsChangeActivity extends Activity implements View.OnClickListener {
	/**
	 * Id passed to showDialog. onCreateDialog ignores the id it receives and always builds the
	 * same confirmation dialog.
	 */
	static final int CONFIRM_DIALOG = 1;

	SharedPreferences prefs;
	EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		passwordField = (EditText) findViewById(R.id.password_field);
		findViewById(R.id.password_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (passwordField.getText().length() == 0)
			Toast.makeText(this, R.string.empty_password_alert, Toast.LENGTH_SHORT).show();
		else
			showDialog(CONFIRM_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The no button has a null listener, so pressing it only dismisses the dialog and leaves
		// the saved password untouched.
		return new AlertDialog.Builder(this).setMessage(R.string.password_confirm)
				.setPositiveButton(R.string.yes_button, new PasswordSaveListener(this))
				.setNegativeButton(R.string.no_button, null).create();
	}
}
