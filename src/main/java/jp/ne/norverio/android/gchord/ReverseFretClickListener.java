/*
 * Handles a tap on the fret grid and reruns the reverse search. The tapped button is found by
 * identity among the six string rows. Its column is turned into a logical fret, mirrored when
 * left-handed, and that string's selection is toggled or moved, with the note played on a new
 * pick. Every tap then replaces memos with app.searchByFingering(selectedFrets) and rebuilds the
 * result list below the clear button, one clickable row per result.
 */
package jp.ne.norverio.android.gchord;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ReverseFretClickListener implements View.OnClickListener {

	final ReverseActivity reverseActivity;

	ReverseFretClickListener(ReverseActivity reverseActivity) {
		this.reverseActivity = reverseActivity;
	}

	@Override
    public final void onClick(View view) {
        int curFret;
    	ReverseActivity parentActivity = this.reverseActivity;

        // Only rows 0 to 5 are scanned, so a tap on row 6 changes no selection but still reruns
        // the search below.
        for (int line = 0; line < 6; line++) {
        	for (int fret = 0; fret < 16; fret++) {
        		if (view != parentActivity.fretButtons[line][fret])
        		    continue;

        		// Column to logical fret: when left-handed, column 15 is fret 0 and column 3 is
        		// fret 12.
        		curFret = fret;
        		if (parentActivity.leftHanded) {
        			curFret = 15 - fret;
        		}
            	// Tapping the string's current fret deselects it. The tapped column is the lit
            	// one, so that button is turned off directly.
            	if (parentActivity.selectedFrets[line] == curFret) {

            		parentActivity.selectedFrets[line] = -1;
            		parentActivity.fretButtons[line][fret].setBackgroundDrawable(parentActivity.resources.getDrawable(R.drawable.btn_reverse_off));
            		// When no string is left selected, the boards are blanked; memos and names are
            		// not reset here.
            		boolean allClear = true;
            		for (int i = 0; i < 6; i++) {
    					if (parentActivity.selectedFrets[i] != -1) {
    						allClear = false;
    					}
    				}
    				if (allClear) {
    					parentActivity.refreshFingerBoard();
    				}
            	} else {
            		// Moving to a new fret first turns off the old lit column, which is mirrored
            		// back from the stored logical fret in the same way.
            		if (parentActivity.selectedFrets[line] != -1) {
            			int oldFret = parentActivity.selectedFrets[line];
            			if (parentActivity.leftHanded) {
            				oldFret = 15 - parentActivity.selectedFrets[line];
            			}
            			parentActivity.fretButtons[line][oldFret].setBackgroundDrawable(parentActivity.resources.getDrawable(R.drawable.btn_reverse_off));
            		}
	        		parentActivity.selectedFrets[line] = curFret;
	        		parentActivity.fretButtons[line][fret].setBackgroundDrawable(parentActivity.resources.getDrawable(R.drawable.btn_reverse_on));
	        		// playNote receives the string row and the logical fret, not the button
	        		// column.
	        		parentActivity.app.playNote(line, curFret);
            	}
        		// Ends the column scan; the outer loop continues, but no other button can match
        		// the same view.
        		break;
        	}
        }

        // Runs after every tap, deselections included. The search receives the live selectedFrets
        // array, with -1 for strings that have no selection.
        parentActivity.memos = parentActivity.app.searchByFingering(parentActivity.selectedFrets);
        parentActivity.listLayout.removeAllViews();
        // The clear button is re-added first so it stays at the top of the list.
        parentActivity.listLayout.addView(parentActivity.clearButton);

        // One listener is shared by every row and both of its text views; it finds the tapped view
        // by index.
        ReverseListClickListener listClickListener = new ReverseListClickListener(parentActivity);
        if (parentActivity.memos != null) {
        	// Three parallel arrays sized to the results; index i in each belongs to memos[i].
        	parentActivity.itemLayouts = new LinearLayout[parentActivity.memos.length];
        	parentActivity.nameViews = new TextView[parentActivity.memos.length];
        	parentActivity.subNameViews = new TextView[parentActivity.memos.length];
	        for (int i = 0; i < parentActivity.memos.length; i++) {
	        	parentActivity.itemLayouts[i] = new LinearLayout(parentActivity);
        		parentActivity.itemLayouts[i].setGravity(Gravity.LEFT);
	        	parentActivity.itemLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
	        	parentActivity.itemLayouts[i].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	        	// The row and both text views are all clickable, so a tap anywhere on the row
	        	// selects result i.
	        	parentActivity.itemLayouts[i].setClickable(true);
	        	parentActivity.itemLayouts[i].setOnClickListener(listClickListener);

				parentActivity.nameViews[i] = new TextView(parentActivity);
				parentActivity.nameViews[i].setTextSize(20);
				parentActivity.nameViews[i].setText(parentActivity.memos[i].title);
				parentActivity.nameViews[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				parentActivity.nameViews[i].setClickable(true);
				parentActivity.nameViews[i].setOnClickListener(listClickListener);

				parentActivity.subNameViews[i] = new TextView(parentActivity);
				parentActivity.subNameViews[i].setTextSize(12);
				parentActivity.subNameViews[i].setHorizontallyScrolling(true);
				parentActivity.subNameViews[i].setTextColor(Color.CYAN);
				parentActivity.subNameViews[i].setText(GChordApp.wrapBrackets(parentActivity.memos[i].subTitle));
				parentActivity.subNameViews[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				parentActivity.subNameViews[i].setClickable(true);
				parentActivity.subNameViews[i].setOnClickListener(listClickListener);

				parentActivity.itemLayouts[i].addView(parentActivity.nameViews[i]);
				parentActivity.itemLayouts[i].addView(parentActivity.subNameViews[i]);

				parentActivity.listLayout.addView(parentActivity.itemLayouts[i]);
	        }
        }
	}
}
