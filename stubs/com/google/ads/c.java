/*
 * Stand-in for the ad library's request under its short name; AdRequest does the work for both.
 */
package com.google.ads;

import android.content.Context;

public class c extends AdRequest {

	public static final String a = TEST_EMULATOR;

	public void a(String deviceId) {
		addTestDevice(deviceId);
	}

	public boolean b(Context context) {
		return isTestDevice(context);
	}
}
