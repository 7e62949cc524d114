/*
 * Handles long presses on the detail screen's fingerboards. Boards 0 to 3 copy their own index
 * into the memos, and any other view returns false so the press is not consumed.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class DetailLongClickListener implements View.OnLongClickListener {

	final DetailActivity activity;

	DetailLongClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		boolean handled = true;
		if (view == this.activity.fingerBoard0) {
			this.activity.copyToMemo(0);
		} else if (view == this.activity.fingerBoard1) {
			this.activity.copyToMemo(1);
		} else if (view == this.activity.fingerBoard2) {
			this.activity.copyToMemo(2);
		} else if (view == this.activity.fingerBoard3) {
			this.activity.copyToMemo(3);
		} else if (view == this.activity.fingerBoardSel) {
			// fingerBoardSel has no fixed index of its own, so it copies whichever board index
			// selectedIndex currently holds.
			this.activity.copyToMemo(this.activity.selectedIndex);
		} else {
			handled = false;
		}
		return handled;
	}
}
