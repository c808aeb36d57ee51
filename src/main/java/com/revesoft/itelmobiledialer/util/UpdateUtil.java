package com.revesoft.itelmobiledialer.util;

import android.content.Context;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

/**
 * Tells whether provisioning names a newer version than the running app.
 */
public final class UpdateUtil {
	private UpdateUtil() {
	}

	/** Compares dotted numbers part by part ("1.10" is newer than "1.9"); unreadable versions mean no update. */
	public static boolean isUpdateAvailable(Context context) {
		String offered = SIPProvider.getStunInfo().version;
		try {
			String[] a = offered.trim().split("\\.");
			String[] b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
			// Missing parts count as 0, so "1.2" equals "1.2.0", and the first differing part
			// decides.
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				// A null offered version, a null versionName or a part like "2a" throws into the
				// catch, which gives false.
				int x = i < a.length ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y)
					return x > y;
			}
		} catch (Exception e) {
			// no version from provisioning, or not a number
		}
		return false;
	}
}
