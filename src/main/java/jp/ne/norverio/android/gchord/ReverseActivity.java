/*
 * Reverse chord lookup screen. The user taps frets on a grid of six string rows by sixteen
 * columns, and the fret listener records one fret per string in selectedFrets and asks the app for
 * matching chords. Picking a result loads its four shapes onto the fingerboard buttons.
 * selectedFrets holds logical fret numbers, and the button column is mirrored as 15 minus the fret
 * when the left-handed preference is on. State is shared with the fret, list and long-press
 * listeners through package fields, and onResume repaints the grid and boards because preferences
 * may change while the screen is away.
 */
package jp.ne.norverio.android.gchord;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ParseException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdView;

/**
 * 逆引きのためのActivity
 */
public class ReverseActivity extends BaseActivity {

	GChordApp app;
	Resources resources;

	private TextView nameText;
	private TextView subNameText;
	ImageButton fingerBoard0;
	ImageButton fingerBoard1;
	ImageButton fingerBoard2;
	ImageButton fingerBoard3;

	LinearLayout listLayout;
	Button clearButton;

	LinearLayout[] itemLayouts;
	TextView[] nameViews;
	TextView[] subNameViews;

	private LinearLayout fingerBoardLayout;
	/**
	 * Six tappable string rows by fretCount columns; the listeners hard-code the same 6 rows and
	 * 16 columns (last column 15).
	 */
	private final int stringCount = 6;
	private final int fretCount = 16;
	private final int firstFret = 0;
	/**
	 * Cached from the chk_lefty preference in onResume. It decides whether a logical fret maps to
	 * the same button column or the mirrored one.
	 */
	boolean leftHanded = false;
	private LinearLayout[] lineLayouts = new LinearLayout[7];
	/**
	 * Seven rows of buttons: six string rows plus a seventh row of shorter buttons with its own
	 * background, which the fret listener never matches because it scans rows 0 to 5 only.
	 */
	Button[][] fretButtons = new Button[7][fretCount];
	/**
	 * Logical fret per string, with -1 meaning no selection. Java starts the array at zeros, which
	 * clearSelection in onCreate turns into -1.
	 */
	int[] selectedFrets = new int[stringCount];

	/**
	 * Latest search results for selectedFrets, or null before any search and after a clear;
	 * selectedIndex indexes into it.
	 */
	Memo[] memos;

	String rootName = "";
	String chordName = "";

	/**
	 * Board index 0 to 3 sent to the detail screen, or -1 when the tap came from some other view.
	 */
	int selectedBoard = -1;
	/**
	 * Shapes of the selected result, filled by showSelectedMemo and indexed by board 0 to 3;
	 * cleared to null by clearSelection.
	 */
	ChordShape[] shapes = new ChordShape[4];
	int selectedIndex = -1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reverse);
        ProgressBar pb = (ProgressBar) this.findViewById(R.id.progressBar_Reverse);

        this.app = (GChordApp) this.getApplication();
        this.resources = this.getResources();

        this.nameText = (TextView) this.findViewById(R.id.txt_SelectName);
        this.subNameText = (TextView) this.findViewById(R.id.txt_SelectSubName);
        this.fingerBoard0 = (ImageButton) this.findViewById(R.id.btn_finger_bord0);
        this.fingerBoard1 = (ImageButton) this.findViewById(R.id.btn_finger_bord1);
        this.fingerBoard2 = (ImageButton) this.findViewById(R.id.btn_finger_bord2);
        this.fingerBoard3 = (ImageButton) this.findViewById(R.id.btn_finger_bord3);

        this.listLayout = (LinearLayout) this.findViewById(R.id.ll_list);
        this.clearButton = (Button) this.findViewById(R.id.btn_rev_Clear);

        // One long-press listener serves all four boards and tells them apart by view identity.
        ReverseLongClickListener longClickListener = new ReverseLongClickListener(this);
        this.fingerBoard0.setOnLongClickListener(longClickListener);
        this.fingerBoard1.setOnLongClickListener(longClickListener);
        this.fingerBoard2.setOnLongClickListener(longClickListener);
        this.fingerBoard3.setOnLongClickListener(longClickListener);

        this.fingerBoardLayout = (LinearLayout) this.findViewById(R.id.ll_finger_bord_l);

        ReverseFretClickListener fretClickListener = new ReverseFretClickListener(this);
        // Builds the grid in code. Each row gets its own horizontal layout, and every button is
        // tagged btn_pos_row_column and wired to the one shared fret listener.
        for (int i = 0; i < 7; i++) {
        	this.lineLayouts[i] = new LinearLayout(this);
        	this.lineLayouts[i].setTag("ll_line_" + i);
            this.lineLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            this.lineLayouts[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.fingerBoardLayout.addView(this.lineLayouts[i]);
        	for (int j = 0; j < this.fretCount; j++) {
        		this.fretButtons[i][j] = new Button(this);
        		this.fretButtons[i][j].setTag("btn_pos_" + i + "_" + j);
        		if (i == 6) {
        			this.fretButtons[i][j].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_reverse_d));
        			this.fretButtons[i][j].setLayoutParams(new LayoutParams(100, 27));
        		} else {
        			this.fretButtons[i][j].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_reverse_off));
        			this.fretButtons[i][j].setLayoutParams(new LayoutParams(100, 58));
        		}
        		this.lineLayouts[i].addView(this.fretButtons[i][j]);
        		this.fretButtons[i][j].setOnClickListener(fretClickListener);
        	}
        }

        // This must run after the grid exists. With selectedFrets still at its default zeros, it
        // repaints column 0 of each string as off and then sets every entry to -1.
        this.clearSelection();

        // Volume keys then adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdView adView = (AdView)findViewById(R.id.adView);
        com.google.ads.c admRequest = new com.google.ads.c();
        admRequest.a(com.google.ads.c.a);
        // Each entry of app.testDevices is passed to the request before it goes to the ad view;
        // the log only records which way b(this) returned.
        for (int i = 0; i < app.testDevices.length; i++) {
        	admRequest.a(app.testDevices[i]);
        }
        if (admRequest.b(this)){
        	Log.d("Ads", "test");
        } else {
        	Log.d("Ads", "not test");
        }
        adView.a(admRequest);

        // Setup is done, so the progress bar is hidden.
        pb.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to its empty state. The result list keeps only the clear button, the
     * boards show blank fingerboards, and names, board choice and shapes are dropped. Each lit
     * fret button is turned off before its string is reset to -1.
     */
    private void clearSelection() {
    	this.listLayout.removeAllViews();
        this.memos = null;
    	this.selectedIndex = -1;
    	this.listLayout.addView(this.clearButton);
    	this.refreshFingerBoard();

    	this.rootName = "";
        this.chordName = "";
        this.selectedBoard = -1;
        this.shapes = null;
        for (int i = 0; i < this.stringCount; i++) {
        	// Only strings with a selection have a lit button to repaint. The column is mirrored
        	// when left-handed; for example, fret 3 sits in column 15 - 3 = 12.
        	if (this.selectedFrets[i] != -1) {
        		int curFret;
        		if (this.leftHanded) {
        			curFret = (this.fretCount - 1) - this.selectedFrets[i];
        		} else {
        			curFret = this.selectedFrets[i];
        		}
        		this.fretButtons[i][curFret].setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_reverse_off));
        	}
        	this.selectedFrets[i] = -1;
        }
    }

    /**
     * Shows blank board images and clears both name labels. It reads chk_lefty from preferences
     * itself rather than using the leftHanded field, so it follows the current setting even when
     * called from onCreate before onResume has set that field.
     */
    final void refreshFingerBoard() {
    	this.nameText.setText("");
    	this.subNameText.setText("");
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean leftHanded = sp.getBoolean("chk_lefty", false);
        if (leftHanded) {
        	this.fingerBoard0.setImageResource(R.drawable.finger_bord01l);
            this.fingerBoard1.setImageResource(R.drawable.finger_bord02_16l);
            this.fingerBoard2.setImageResource(R.drawable.finger_bord02_16l);
            this.fingerBoard3.setImageResource(R.drawable.finger_bord02_16l);
        } else {
        	this.fingerBoard0.setImageResource(R.drawable.finger_bord01);
            this.fingerBoard1.setImageResource(R.drawable.finger_bord02_16);
            this.fingerBoard2.setImageResource(R.drawable.finger_bord02_16);
            this.fingerBoard3.setImageResource(R.drawable.finger_bord02_16);
        }
        this.fingerBoard0.setBackgroundColor(Color.TRANSPARENT);
    	this.fingerBoard1.setBackgroundColor(Color.TRANSPARENT);
    	this.fingerBoard2.setBackgroundColor(Color.TRANSPARENT);
    	this.fingerBoard3.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the on or off image on btn_mset to match app.soundEnabled; it is called after each
     * toggle and on resume.
     */
    private void updateMsetButton() {
    	ImageButton imgBtn = (ImageButton) this.findViewById(R.id.btn_mset);
    	if (this.app.soundEnabled) {
        	imgBtn.setImageResource(R.drawable.on);
        } else {
        	imgBtn.setImageResource(R.drawable.off);
        }
    }

    /**
     * Recursively strips images and backgrounds from a view tree. ImageButton is tested first
     * because it is also an ImageView, and it gets its bitmap cleared too. A ViewGroup then
     * recurses into every child.
     */
    public static final void cleanupView(View view) {
    	if (view instanceof ImageButton) {
    		ImageButton ib = (ImageButton) view;
    		ib.setImageDrawable(null);
    		ib.setImageBitmap(null);
    	} else if (view instanceof ImageView) {
    		((ImageView)view).setImageDrawable(null);
    	}
    	view.setBackgroundDrawable(null);
    	if (view instanceof ViewGroup) {
    		ViewGroup vg = (ViewGroup)view;
    		for (int i = 0; i < vg.getChildCount(); i++) {
    			View child = vg.getChildAt(i);
    			cleanupView(child);
    		}
    		return;
    	}
    }

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Drops image and background drawables across the whole layout, then destroys the ad view
    	// and clears the activity's own references to views, arrays and strings.
    	cleanupView(this.findViewById(R.id.linearLayout_root));
    	((AdView) this.findViewById(R.id.adView)).destroy();
    	this.app = null;
    	this.resources = null;
    	this.nameText = null;
    	this.subNameText = null;
    	this.fingerBoard0 = null;
    	this.fingerBoard1 = null;
    	this.fingerBoard2 = null;
    	this.fingerBoard3 = null;

    	this.listLayout = null;
    	this.clearButton = null;

    	this.itemLayouts = null;
    	this.nameViews = null;
    	this.subNameViews = null;

    	this.fingerBoardLayout = null;
    	this.lineLayouts = null;
    	this.fretButtons = null;

    	this.memos = null;
    	this.rootName = null;
    	this.chordName = null;
    	this.shapes = null;
	}

    public void onKeyBtnClear(View target) {
    	this.clearSelection();
    }

	/**
	 * Opens the detail screen for the selected result and does nothing until a result is picked.
	 * The tapped board becomes SelNo 0 to 3, and any other view sends -1. RootName and ChordName
	 * come from the chosen result, and the progress bar stays visible until onResume hides it on
	 * return.
	 */
	public void onKeyBtnDetail(View target) {
        if (this.selectedIndex == -1) {
        	return;
        }
		this.selectedBoard = -1;
		if (target == this.fingerBoard0) {
			this.selectedBoard = 0;
		} else if (target == this.fingerBoard1) {
			this.selectedBoard = 1;
		} else if (target == this.fingerBoard2) {
			this.selectedBoard = 2;
		} else if (target == this.fingerBoard3) {
			this.selectedBoard = 3;
		}

		try {
			ProgressBar pb = (ProgressBar) this.findViewById(R.id.progressBar_Reverse);
			pb.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("RootName", this.rootName);
			intent.putExtra("ChordName", this.chordName);
			intent.putExtra("SelNo", this.selectedBoard);
			this.startActivityForResult(intent, 0);
		} catch (ParseException ex) {
		}
	}

	public void onMset(View target) {
    	// Flips the app-wide sound flag and updates the button image to match.
    	this.app.soundEnabled = !this.app.soundEnabled;
    	this.updateMsetButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Settings are saved each time this screen leaves the foreground.
		this.app.saveSetting();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Re-read on every resume because the hand setting may have changed while the screen was
		// away.
		this.leftHanded = sp.getBoolean("chk_lefty", false);
		if (this.leftHanded) {
			this.fingerBoardLayout.setBackgroundResource(R.drawable.finger_bord_ll);
		} else {
			this.fingerBoardLayout.setBackgroundResource(R.drawable.finger_bord_l);
		}

		// Row 6 always gets its own background back. A string with a selection first has all its
		// columns set to off, because a changed hand setting moves its lit column. Then the plain
		// or mirrored column is lit; for example, left-handed fret 0 lights column 15.
		for (int i = 0; i < 7; i++) {
			if (i == 6) {
        		for (int j = 0; j < this.fretCount; j++) {
    				this.fretButtons[i][j].setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_reverse_d));
    			}
			} else if (this.selectedFrets[i] != -1) {
        		for (int j = 0; j < this.fretCount; j++) {
    				this.fretButtons[i][j].setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_reverse_off));
    			}
    			int curFret;
	    		if (this.leftHanded) {
	    			curFret = (this.fretCount - 1) - this.selectedFrets[i];
	    		} else {
	    			curFret = this.selectedFrets[i];
	    		}
	    		this.fretButtons[i][curFret].setBackgroundDrawable(this.resources.getDrawable(R.drawable.btn_reverse_on));
			}
		}

		// Without a valid selection, such as after a clear or a new search returning fewer
		// results, the boards go blank; otherwise the selected result's shapes are reloaded and
		// redrawn.
		if (this.memos == null || this.selectedIndex < 0 || this.selectedIndex >= this.memos.length) {
			this.refreshFingerBoard();
		} else {
			this.showSelectedMemo();
		}
		this.updateMsetButton();

		ProgressBar pb = (ProgressBar) this.findViewById(R.id.progressBar_Reverse);
		pb.setVisibility(View.GONE);
	}

	/**
	 * Loads the shapes for the selected result's root and chord names and draws one image per
	 * board. It needs memos to be non-null, a valid selectedIndex, and at least four shapes from
	 * loadChords.
	 */
	final void showSelectedMemo() {
		this.shapes = this.app.loadChords(this.memos[this.selectedIndex].rootName, this.memos[this.selectedIndex].chordName);

		this.nameText.setText(this.memos[this.selectedIndex].title);
		this.subNameText.setText(GChordApp.wrapBrackets(this.memos[this.selectedIndex].subTitle));

        this.fingerBoard0.setImageBitmap(this.shapes[0].image);
    	this.fingerBoard0.setBackgroundColor(Color.TRANSPARENT);

        this.fingerBoard1.setImageBitmap(this.shapes[1].image);
    	this.fingerBoard1.setBackgroundColor(Color.TRANSPARENT);

        this.fingerBoard2.setImageBitmap(this.shapes[2].image);
    	this.fingerBoard2.setBackgroundColor(Color.TRANSPARENT);

        this.fingerBoard3.setImageBitmap(this.shapes[3].image);
    	this.fingerBoard3.setBackgroundColor(Color.TRANSPARENT);
	}
}
