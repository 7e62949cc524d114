/*
 * Stand-in for the ad library's listener under its short name: a() is called when an ad has
 * arrived.
 */
package com.google.ads;

public interface b {
	void a();
}
