/*
 * Click handler that opens CountrySelectionActivity from the signup screen for a result with
 * request code 100. The reply therefore arrives in the signup activity's onActivityResult.
 */
package com.solvavia.voip.calls;

import android.content.Intent;
import android.view.View;

import com.revesoft.itelmobiledialer.util.CountrySelectionActivity;

final class CountrySelectionClickListener implements View.OnClickListener {
    final SignupActivity activity;

    CountrySelectionClickListener(SignupActivity signupActivity) {
        this.activity = signupActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityForResult(new Intent(this.activity, CountrySelectionActivity.class), 100);
    }
}
