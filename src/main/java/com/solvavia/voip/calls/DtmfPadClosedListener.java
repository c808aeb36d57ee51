/*
 * Drawer-close callback for the call screen's DTMF pad that sets the handle image back to the open
 * icon, the reverse of the opened listener.
 */
package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.customview.OnDrawerCloseListener;

final class DtmfPadClosedListener implements OnDrawerCloseListener {
    final CallFrameGUIActivity activity;

    DtmfPadClosedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onDrawerClosed() {
        this.activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
