/*
 * Posted by the tab touch listener, it refreshes the phone book only when the root activity's
 * current tab activity is a PhoneBookContainerActivity, and otherwise does nothing.
 */
package com.solvavia.voip.calls;

import com.revesoft.itelmobiledialer.phonebook.PhoneBookContainerActivity;

final class PhoneBookRefreshRunnable implements Runnable {
    final TabTouchListener listener;

    PhoneBookRefreshRunnable(TabTouchListener tabTouchListener) {
        this.listener = tabTouchListener;
    }

    @Override
    public final void run() {
        if (this.listener.activity.getCurrentActivity() instanceof PhoneBookContainerActivity) {
            ((PhoneBookContainerActivity) this.listener.activity.getCurrentActivity()).refresh();
        }
    }
}
