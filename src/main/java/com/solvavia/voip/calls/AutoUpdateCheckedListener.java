/*
 * Stores the auto-update preference from a checkbox, writing the opposite of the checked state
 * under check_update_automatically.
 */
package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class AutoUpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RootActivity activity;

    AutoUpdateCheckedListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // apply() saves in the background, so a checked box stores false and an unchecked box
        // stores true.
        this.activity.prefs.edit().putBoolean("check_update_automatically", !isChecked).apply();
    }
}
