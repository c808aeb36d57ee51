/*
 * Forwards the call screen's speaker toggle to the activity, passing the new checked state to
 * toggleSpeaker unchanged.
 */
package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class CallFrameSpeakerListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameSpeakerListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.toggleSpeaker(isChecked);
    }
}
