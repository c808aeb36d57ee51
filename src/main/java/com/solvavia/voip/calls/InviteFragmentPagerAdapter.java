/*
 * Pager adapter with a single page. getCount is 1, so getItem is asked only for position 0; it
 * ignores the index and returns a new InviteFriendsFragment.
 */
package com.solvavia.voip.calls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class InviteFragmentPagerAdapter extends FragmentPagerAdapter {
	final InviteFriendsActivity activity;

	InviteFragmentPagerAdapter(InviteFriendsActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int i) {
		return new InviteFriendsFragment();
	}

	@Override
	public int getCount() {
		return 1;
	}
}
