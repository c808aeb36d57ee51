package com.revesoft.itelmobiledialer.util;

/** Notes when a screen was last resumed. */
public final class ActivityTracker {

	public static long lastResumed;

	private ActivityTracker() {
	}

	public static void onActivityResumed() {
		// Wall-clock milliseconds; 0 until a screen has resumed.
		lastResumed = System.currentTimeMillis();
	}
}
