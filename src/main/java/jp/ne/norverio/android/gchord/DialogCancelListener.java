/*
 * Dialog button handler for the main activity whose onClick is empty, unlike the OK handler that
 * finishes the activity.
 */
package jp.ne.norverio.android.gchord;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

	final Main mainActivity;

	DialogCancelListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
	}
}
