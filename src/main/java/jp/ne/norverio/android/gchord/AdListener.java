/*
 * When its a() callback runs, it removes the main activity's gchordButton from the fl_ads frame
 * layout and then has the activity release that button.
 */
package jp.ne.norverio.android.gchord;

import android.widget.FrameLayout;

final class AdListener implements com.google.ads.b {

	final Main mainActivity;

	AdListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void a() {
    	FrameLayout adFrameLayout = (FrameLayout) this.mainActivity.findViewById(R.id.fl_ads);
    	adFrameLayout.removeView(this.mainActivity.gchordButton);
    	this.mainActivity.releaseGchordButton();
    }
}
