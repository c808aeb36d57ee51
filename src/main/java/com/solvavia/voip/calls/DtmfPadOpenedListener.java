/*
 * Drawer-open callback for the call screen's DTMF pad that sets the handle image to the close
 * icon, the reverse of the closed listener.
 */
package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.customview.OnDrawerOpenListener;

final class DtmfPadOpenedListener implements OnDrawerOpenListener {
    final CallFrameGUIActivity activity;

    DtmfPadOpenedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onDrawerOpened() {
        this.activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }
}
