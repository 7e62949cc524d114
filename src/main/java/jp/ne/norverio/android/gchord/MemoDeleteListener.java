/*
 * Deletes a memo when its thumbnail is long-pressed. The tapped image is found by identity among
 * the first memoCount entries. Every later entry is then shifted one slot left, and the title,
 * subtitle and image views are refreshed to match. The list is saved through the app, and a sound
 * and a count toast follow.
 */
package jp.ne.norverio.android.gchord;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import java.text.MessageFormat;

final class MemoDeleteListener implements View.OnLongClickListener {

	final DetailActivity activity;

	MemoDeleteListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
    public final boolean onLongClick(View view) {
    	boolean handled = false;
        for (int itemNo = 0; itemNo < this.activity.memoCount; itemNo++) {
        	if (view == this.activity.memoImages[itemNo]) {
        		// Values are copied field by field instead of moving references, so each slot
        		// keeps its own ChordShape and fingering array. For example, deleting item 1 of 4
        		// copies entry 2 into 1 and entry 3 into 2.
        		for (int i = itemNo; i < this.activity.memoCount - 1; i++) {
        			this.activity.memoEntries[i].title = this.activity.memoEntries[i + 1].title;
        			this.activity.memoEntries[i].subTitle = this.activity.memoEntries[i + 1].subTitle;
        			this.activity.memoEntries[i].rootName = this.activity.memoEntries[i + 1].rootName;
        			this.activity.memoEntries[i].chordName = this.activity.memoEntries[i + 1].chordName;
        			this.activity.memoEntries[i].position = this.activity.memoEntries[i + 1].position;
        			this.activity.memoEntries[i].flipped = this.activity.memoEntries[i + 1].flipped;
        			this.activity.memoEntries[i].image = this.activity.memoEntries[i + 1].image;
        			for (int k = 0; k < 6; k++) {
        				this.activity.memoEntries[i].fingering[k] = this.activity.memoEntries[i + 1].fingering[k];
	        		}
        			this.activity.memoTitles[i].setText(this.activity.memoEntries[i].title);
        			this.activity.memoSubtitles[i].setText(GChordApp.wrapBrackets(this.activity.memoEntries[i].subTitle));
        			this.activity.memoImages[i].setImageBitmap(this.activity.memoEntries[i].image);
        		}
        		// After the shift, the last used slot duplicates the one before it, so it is
        		// replaced with a fresh shape holding the -1 defaults.
        		this.activity.memoEntries[this.activity.memoCount - 1] = new ChordShape();

        		// The last item view is removed, not the tapped one, because its contents were
        		// already shifted into the earlier views. This must use memoCount before the
        		// decrement on the next line.
        		this.activity.memoArea.removeView(this.activity.memoItems[this.activity.memoCount - 1]);
        		this.activity.memoCount--;
    			// Saving happens after the shift and reset, so the stored list has no gap and no
    			// duplicate.
    			this.activity.app.saveMemos(this.activity.memoEntries);

    			// Once the last memo is gone, the remaining memo views are cleared as well.
    			if (this.activity.memoCount == 0) {
    				this.activity.clearMemoViews();
    			}

                this.activity.app.playSound(2);
                Resources resources = view.getResources();
                MessageFormat messageFormat = new MessageFormat(resources.getString(R.string.str_memoAdded));
                // Message shows the new memo count against the maximum, e.g. 2 of 20.
                String message = messageFormat.format(new Object[]{this.activity.memoCount, this.activity.app.maxMemoCount});
    	        Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    			handled = true;
        	}
        }
        return handled;
	}
}
