/*
 * Stand-in for the ad library's request: it only keeps the test-device ids it is given and tells
 * whether this device is one of them.
 */
package com.google.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String deviceId) {
		testDevices.add(deviceId);
	}

	/** True when this device's id was added, or TEST_EMULATOR was added and this is an emulator. */
	public boolean isTestDevice(Context context) {
		if (testDevices.contains(TEST_EMULATOR) && Build.PRODUCT.contains("sdk")) {
			return true;
		}
		return testDevices.contains(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
