/*
 * Reports whether the device looks rooted, checking the build tags first and then whether an su
 * binary exists at fixed paths.
 */
package com.minonor.waza.ad.util;

import android.os.Build;

import java.io.File;

public class RootUtil {

	/**
	 * Checked in order; the first path that exists ends the search.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su"};

	/**
	 * True for a build signed with test keys or when an su binary sits in a common path.
	 */
	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

}
