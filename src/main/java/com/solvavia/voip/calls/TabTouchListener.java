/*
 * Touch listener on the root tabs that refreshes the phone book when a touch ends while tab 1 was
 * current, then records the tab now current.
 */
package com.solvavia.voip.calls;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {
    final RootActivity activity;

    TabTouchListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // currentTab still holds the tab from the previous touch, and the refresh is posted so
        // that it runs after this touch is handled.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.activity.currentTab == 1) {
            this.activity.tabContent.post(new PhoneBookRefreshRunnable(this));
        }
        this.activity.currentTab = this.activity.tabHost.getCurrentTab();
        // Returns false so the touch is not consumed and the tab widget still handles it.
        return false;
    }
}
