/*
 * Forwards each check change to the activity's toggleSound, passing the new checked state
 * unchanged; the listener keeps no state of its own.
 */
package com.solvavia.voip.calls;

import android.widget.CompoundButton;

final class CallFrameSoundListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameSoundListener(CallFrameGUIActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        this.activity.toggleSound(checked);
    }
}
