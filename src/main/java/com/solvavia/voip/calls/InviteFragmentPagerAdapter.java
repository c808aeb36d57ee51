package com.solvavia.voip.calls;

import android.support.v4.app.Fragment;
import android.support.v4.app.u;

/**
 * Pager adapter with exactly one page, and that page is always the invite friends list.
 */
final class InviteFragmentPagerAdapter extends u {
	final InviteFriendsActivity activity;

	InviteFragmentPagerAdapter(InviteFriendsActivity activity, android.support.v4.app.l fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment a(int i) {
		Fragment fragment;
		fragment = new InviteFriendsFragment();

		return fragment;
	}

	@Override
	public int a() {
		return 1;
	}
}
