/*
 * Selects a reverse search result. Whichever was tapped, the row or its title or subtitle, index i
 * becomes selectedIndex, the result's root and chord names are copied, selectedBoard is cleared,
 * and showSelectedMemo loads and draws the four shapes.
 */
package jp.ne.norverio.android.gchord;

import android.view.View;

final class ReverseListClickListener implements View.OnClickListener {

	final ReverseActivity reverseActivity;

	ReverseListClickListener(ReverseActivity reverseActivity) {
		this.reverseActivity = reverseActivity;
	}

	@Override
    public final void onClick(View view) {
    	// nameViews, subNameViews and itemLayouts are built together as parallel arrays, so one
    	// index covers all three.
    	for (int i = 0; i < this.reverseActivity.nameViews.length; i++) {
    		if (view == this.reverseActivity.nameViews[i]
    		    || view == this.reverseActivity.subNameViews[i]
    		    || view == this.reverseActivity.itemLayouts[i]) {

    			this.reverseActivity.selectedIndex = i;
    			this.reverseActivity.rootName = this.reverseActivity.memos[i].rootName;
    			this.reverseActivity.chordName = this.reverseActivity.memos[i].chordName;
    			this.reverseActivity.selectedBoard = -1;

    			this.reverseActivity.showSelectedMemo();
    		}
    	}
	}
}
