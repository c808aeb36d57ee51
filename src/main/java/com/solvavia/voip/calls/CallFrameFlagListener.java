package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class CallFrameFlagListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameFlagListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.toggleSpeaker(z);
    }
}
