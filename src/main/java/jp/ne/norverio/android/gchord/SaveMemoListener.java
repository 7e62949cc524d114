/*
 * Dialog confirm handler for the detail screen. It resets the memo entries and clears their views,
 * plays sound 2, and then saves the entries through the app. The save comes last, so the stored
 * list reflects the state after the reset.
 */
package jp.ne.norverio.android.gchord;

import android.content.DialogInterface;

final class SaveMemoListener implements DialogInterface.OnClickListener {

	final DetailActivity activity;

	SaveMemoListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		this.activity.resetMemos();
		this.activity.clearMemoViews();
		this.activity.app.playSound(2);
		this.activity.app.saveMemos(this.activity.memoEntries);
	}
}
