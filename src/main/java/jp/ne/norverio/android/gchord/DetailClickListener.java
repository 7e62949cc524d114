/*
 * Handles taps on the detail screen's memo thumbnails. It matches the tapped view by identity
 * among the first memoCount images and asks the app to show that memo entry's shape.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {

	final DetailActivity activity;

	DetailClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View view) {
        for (int i = 0; i < this.activity.memoCount; i++) {
        	if (view == this.activity.memoImages[i]) {
        		this.activity.app.showShape(this.activity.memoEntries[i]);
    		}
        }
	}
}
