/*
 * Forwards the call screen's Bluetooth toggle to the activity, passing the new checked state to
 * toggleBluetooth unchanged.
 */
package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class CallFrameBluetoothListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameBluetoothListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.toggleBluetooth(isChecked);
    }
}
