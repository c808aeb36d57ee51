package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.customview.OnDrawerOpenListener;

final class DtmfPadCloseListener implements OnDrawerOpenListener {
    final CallFrameGUIActivity activity;

    DtmfPadCloseListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onDrawerOpened() {
        this.activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }
}
