/*
 * Stand-in for the ad library's banner view. No ad service is reachable here, so it only keeps
 * the listener and the request it is given until it is destroyed; no ad ever arrives and it draws
 * nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private b listener;
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the listener that would hear of an arrived ad. */
	public void a(b listener) {
		this.listener = listener;
	}

	/** The request under its short name. */
	public void a(c request) {
		loadAd(request);
	}

	public void loadAd(AdRequest request) {
		// Only kept here; the real view fetches an ad at this point.
		this.request = request;
	}

	/** Drops the listener and the request when the screen that shows the banner is destroyed. */
	public void destroy() {
		listener = null;
		request = null;
	}
}
