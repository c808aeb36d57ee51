/*
 * Forwards the call screen's mute toggle to the activity, passing the new checked state to
 * toggleMute unchanged.
 */
package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class CallFrameMuteListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameMuteListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.toggleMute(isChecked);
    }
}
