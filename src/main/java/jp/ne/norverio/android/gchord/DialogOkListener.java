package jp.ne.norverio.android.gchord;

import android.content.DialogInterface;

/**
 * Yes in the end dialog ends the app without asking again.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

	final Main mainActivity;

	DialogOkListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
    	this.mainActivity.finishWithoutConfirm();
	}
}
