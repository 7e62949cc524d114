/*
 * Routes every click to the main activity: the selection is updated for the tapped view first,
 * then the chord view is redrawn.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class MainClickListener implements View.OnClickListener {

	final Main mainActivity;

	MainClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		this.mainActivity.selectButton(view);
        this.mainActivity.updateChordView();
	}
}
