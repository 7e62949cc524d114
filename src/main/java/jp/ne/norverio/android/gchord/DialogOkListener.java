package jp.ne.norverio.android.gchord;

import android.content.DialogInterface;

/**
 * OK in the main dialog opens the reverse search screen.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

	final Main mainActivity;

	DialogOkListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
    	this.mainActivity.showReverseActivity();
	}
}
