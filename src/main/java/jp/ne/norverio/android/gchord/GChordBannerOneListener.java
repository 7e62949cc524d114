/*
 * Click listener for the main screen's banner. A tap asks Main to start a view intent for one
 * app's store page, with request code 0. When no activity can handle the link, the
 * ActivityNotFoundException is caught and the tap has no effect.
 */
package jp.ne.norverio.android.gchord;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A tap on the banner opens the store page of com.example.sampleapp1.
 */
final class GChordBannerOneListener implements View.OnClickListener {

	final Main mainActivity;

	GChordBannerOneListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse("market://details?id=com.example.sampleapp1"));
		try {
			this.mainActivity.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
		}
	}
}
