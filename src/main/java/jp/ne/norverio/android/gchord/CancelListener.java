/*
 * Dialog button handler tied to a DetailActivity; onClick is empty, so choosing the button
 * triggers no action of its own.
 */
package jp.ne.norverio.android.gchord;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	final DetailActivity activity;

	CancelListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
	}
}
