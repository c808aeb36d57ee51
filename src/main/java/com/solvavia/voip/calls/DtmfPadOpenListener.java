package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.customview.OnDrawerCloseListener;

final class DtmfPadOpenListener implements OnDrawerCloseListener {
    final CallFrameGUIActivity activity;

    DtmfPadOpenListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onDrawerClosed() {
        this.activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
