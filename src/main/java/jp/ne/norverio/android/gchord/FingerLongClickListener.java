/*
 * Handles long presses on the main screen's four fingerboard buttons. Each board is matched by
 * identity and passes the chordInfos entry at the same index to the app's addShape. Long presses
 * on any other view return false, so they stay unconsumed.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class FingerLongClickListener implements View.OnLongClickListener {

	final Main mainActivity;

	FingerLongClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final boolean onLongClick(View view) {
		boolean handled = true;
		if (view == this.mainActivity.fingerBoard0) {
			this.mainActivity.app.addShape(this.mainActivity.chordInfos[0]);
		} else if (view == this.mainActivity.fingerBoard1) {
			this.mainActivity.app.addShape(this.mainActivity.chordInfos[1]);
		} else if (view == this.mainActivity.fingerBoard2) {
			this.mainActivity.app.addShape(this.mainActivity.chordInfos[2]);
		} else if (view == this.mainActivity.fingerBoard3) {
			this.mainActivity.app.addShape(this.mainActivity.chordInfos[3]);
		} else {
			handled = false;
		}
		return handled;
	}
}
