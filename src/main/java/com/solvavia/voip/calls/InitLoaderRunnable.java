/*
 * Runnable that restarts loader 0 of the fragment, with the fragment as callbacks, so the contact
 * query runs again.
 */
package com.solvavia.voip.calls;

final class InitLoaderRunnable implements Runnable {
    final InviteFriendsFragment fragment;

    InitLoaderRunnable(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
