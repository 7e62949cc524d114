/*
 * Long-press handler for the reverse screen's four fingerboards. Each board passes the shape at
 * the same index to the app's addShape.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class ReverseLongClickListener implements View.OnLongClickListener {

	final ReverseActivity reverseActivity;

	ReverseLongClickListener(ReverseActivity reverseActivity) {
		this.reverseActivity = reverseActivity;
	}

	@Override
	public final boolean onLongClick(View view) {
		// Nothing is added until a result is selected, because showSelectedMemo fills shapes.
		// Otherwise, and for any other view, the press returns false and is left unconsumed.
		if (this.reverseActivity.selectedIndex != -1) {
	        if (view == this.reverseActivity.fingerBoard0) {
	        	this.reverseActivity.app.addShape(this.reverseActivity.shapes[0]);
				return true;
	        } else if (view == this.reverseActivity.fingerBoard1) {
	        	this.reverseActivity.app.addShape(this.reverseActivity.shapes[1]);
				return true;
	        } else if (view == this.reverseActivity.fingerBoard2) {
	        	this.reverseActivity.app.addShape(this.reverseActivity.shapes[2]);
				return true;
	        } else if (view == this.reverseActivity.fingerBoard3) {
	        	this.reverseActivity.app.addShape(this.reverseActivity.shapes[3]);
				return true;
	        }
		}
		return false;
	}
}
