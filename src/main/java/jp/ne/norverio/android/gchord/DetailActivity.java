/*
 * Shows the four fingering shapes of one chord, plays the chosen shape and keeps a memo list of up
 * to app.maxMemoCount shapes that is stored through GChordApp. onCreate reads the root, chord and
 * starting selection from the intent and wires up the views. onResume rebuilds from storage: it
 * filters the saved memos, writes the filtered list back, loads the four chord shapes and then
 * recreates the memo views. memoEntries and memoCount hold the memo data, while the parallel view
 * arrays hold one view tree per memo at the same index.
 */
package jp.ne.norverio.android.gchord;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.MessageFormat;

public class DetailActivity extends BaseActivity {

	private final int minValue = 0;
	
	GChordApp app;

	ImageButton fingerBoard0;
	ImageButton fingerBoard1;
	ImageButton fingerBoard2;
	ImageButton fingerBoard3;
	ImageButton fingerBoardSel;
	private TextView memoLabel;
	private Resources resources;

	private LinearLayout memoGroup;
	LinearLayout memoArea;

	LinearLayout[] memoItems;
	private LinearLayout[] memoHeaders;
	TextView[] memoTitles;
	TextView[] memoSubtitles;

	private LinearLayout[] memoFooters;
	ImageButton[] memoImages;

	private String rootName = "";
	private String chordName = "";
	private ChordShape[] chordEntries;
	ChordShape[] memoEntries;

	/**
	 * Index 0 to 3 into chordEntries of the shape shown in fingerBoardSel, set at first from the
	 * SelNo extra.
	 */
	int selectedIndex = -1;
	/**
	 * Number of filled slots at the front of memoEntries; slots 0 to memoCount - 1 are in use, and
	 * a new memo goes into slot memoCount.
	 */
	int memoCount;

	/**
	 * Screen width in pixels above which the layout is pinned to a column of this width.
	 */
	private final int widthThreshold = 768;

	/**
	 * Shows the on or off image on btn_mset to match the app-wide soundEnabled flag.
	 */
	private void updateMsetIcon()
	{
		ImageButton buttonMset = (ImageButton)findViewById(R.id.btn_mset);
        if(app.soundEnabled){            
        	buttonMset.setImageResource(R.drawable.on);
        }else{
        	buttonMset.setImageResource(R.drawable.off);        	
        }
	}
	
	/**
	 * Appends a copy of chordEntries[index] as the next memo, adds its view and saves it. When all
	 * app.maxMemoCount slots are full, it shows a toast with the limit instead. The fields go into
	 * a new ChordShape, but the image bitmap reference is shared with the source entry.
	 */
	final void copyToMemo(int index){
		ChordShape entry;
		if (memoCount < app.maxMemoCount) {
			// The count is incremented first and memoCount - 1 is used as the slot: with 2 memos
			// stored, the new one goes to slot 2 and memoCount becomes 3.
			memoCount++;
			int memoIndex = memoCount - 1;
			memoEntries[memoIndex] = new ChordShape();
			entry = chordEntries[index];
			memoEntries[memoIndex].title = entry.title;
			memoEntries[memoIndex].subTitle = entry.subTitle;
			memoEntries[memoIndex].rootName = entry.rootName;
			memoEntries[memoIndex].chordName = entry.chordName;
			memoEntries[memoIndex].position = entry.position;
			memoEntries[memoIndex].flipped = entry.flipped;
			memoEntries[memoIndex].image = entry.image;
			for (int i=0; i < 6; i++) {
				memoEntries[memoIndex].fingering[i] = entry.fingering[i];
			}
			// addMemoView reads memoEntries[memoIndex], so the entry must be filled before this
			// call.
			addMemoView(memoIndex);
			app.saveMemo(memoEntries[memoIndex]);
		} else {
			MessageFormat msg = new MessageFormat(getResources().getString(R.string.str_memoLimit));
			// The limit is passed as the {0} argument of the str_memoLimit pattern.
			Toast toast = Toast.makeText(getApplicationContext(), msg.format(new Object[] {app.maxMemoCount}), Toast.LENGTH_LONG);
			toast.show();
		}
	}
    
	/**
	 * Capacity app.maxMemoCount, the limit that copyToMemo and onResume check.
	 */
	final void resetMemos(){
        memoEntries = new ChordShape[app.maxMemoCount];
        memoCount = 0;
	}
	
	/**
	 * Builds the view tree for memoEntries[index] in the view arrays at the same index and appends
	 * it to memoArea. The arrays must have been allocated by clearMemoViews and the entry filled.
	 * Each memo is a vertical box: a dark-gray header with the title and bracketed subtitle, above
	 * a gray footer that holds the shape image as a button.
	 */
	private void addMemoView(int index) {
		// The memo label and group frame appear only with the first memo, and clearMemoViews
		// removes them again.
		if (index == 0) {
			memoLabel.setText(R.string.str_memo);
			memoGroup.setBackgroundDrawable(resources
					.getDrawable(R.drawable.grp_box_b00));
		}
		LinearLayout.LayoutParams memoParam;
		// A tap on the image goes to DetailClickListener and a long press goes to
		// MemoDeleteListener; both listeners receive this activity.
		DetailClickListener memoClickListener = new DetailClickListener(this);
		MemoDeleteListener memoDeleteListener = new MemoDeleteListener(this);

		memoItems[index] = new LinearLayout(this);
		memoItems[index]
				.setOrientation(android.widget.LinearLayout.VERTICAL);
		memoParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		memoParam.gravity = Gravity.CENTER;
		memoItems[index].setLayoutParams(memoParam);
		memoItems[index].setPadding(5, 5, 5, 5);

		memoHeaders[index] = new LinearLayout(this);
		memoHeaders[index].setGravity(Gravity.CENTER);
		memoHeaders[index].setOrientation(LinearLayout.HORIZONTAL);
		memoHeaders[index].setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		memoHeaders[index].setBackgroundColor(Color.DKGRAY);

		memoTitles[index] = new TextView(this);
		memoTitles[index].setGravity(Gravity.CENTER);
		memoTitles[index].setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		memoTitles[index].setTextSize(20);
		memoTitles[index].setTextColor(Color.LTGRAY);
		memoTitles[index].setText(memoEntries[index].title);

		memoSubtitles[index] = new TextView(this);
		memoSubtitles[index].setGravity(Gravity.CENTER);
		memoSubtitles[index]
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		memoSubtitles[index].setTextSize(12);
		memoSubtitles[index].setTextColor(Color.CYAN);
		memoSubtitles[index].setText(GChordApp.wrapBrackets(memoEntries[index].subTitle));

		memoHeaders[index].addView(memoTitles[index]);
		memoHeaders[index].addView(memoSubtitles[index]);

		memoFooters[index] = new LinearLayout(this);
		memoFooters[index].setGravity(Gravity.CENTER);
		memoFooters[index].setOrientation(LinearLayout.HORIZONTAL);
		memoFooters[index].setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		memoFooters[index].setBackgroundColor(Color.GRAY);

		memoImages[index] = new ImageButton(this);
		memoImages[index].setAdjustViewBounds(true);
		memoImages[index].setBackgroundDrawable(null);
		memoImages[index].setImageBitmap(memoEntries[index].image);
		memoImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
		memoImages[index].setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		memoImages[index].setOnClickListener(memoClickListener);
		memoImages[index].setOnLongClickListener(memoDeleteListener);

		memoFooters[index].addView(memoImages[index]);

		memoItems[index].addView(memoHeaders[index]);
		memoItems[index].addView(memoFooters[index]);

		memoArea.addView(memoItems[index]);
	}

	/**
	 * Removes every memo view, clears the label and frame, and reallocates the view arrays at
	 * app.maxMemoCount, so addMemoView can refill them from slot 0.
	 */
	final void clearMemoViews(){
		memoGroup.setBackgroundDrawable(null);
		memoLabel.setText("");

		memoArea.removeAllViews();

        memoItems = new LinearLayout[app.maxMemoCount];
        memoHeaders = new LinearLayout[app.maxMemoCount];
        memoTitles = new TextView[app.maxMemoCount];
        memoSubtitles = new TextView[app.maxMemoCount];
        memoFooters = new LinearLayout[app.maxMemoCount];
        memoImages = new ImageButton[app.maxMemoCount];
	}
	
	/**
	 * Walks a view tree depth first, clearing the images on image views and the background on
	 * every view, so the views stop referencing bitmaps.
	 */
	public static final void cleanupView(View view){
		if(view instanceof ImageButton){
			ImageButton btn = (ImageButton)view;
			btn.setImageDrawable(null);
			btn.setImageBitmap(null);
		}else if(view instanceof ImageView){
			((ImageView)view).setImageDrawable(null);
		}
		view.setBackgroundDrawable(null);
		
		if(view instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)view;
			int childCount = vg.getChildCount();
			for(int i =0;i < childCount;i++){
				cleanupView(vg.getChildAt(i));
			}
		}
		return;
	}
	
    @SuppressWarnings("deprecation")
	private void adjustLayoutForWidth() {
		LinearLayout linearLayout_Gb = (LinearLayout) findViewById(R.id.ll_gb);
		LinearLayout linearLayout_Center = (LinearLayout) findViewById(R.id.ll_center);
        LinearLayout.LayoutParams firstParam = null;
        LinearLayout.LayoutParams centerParam = null;
        if (getBaseContext().getResources().getDisplayMetrics().widthPixels > widthThreshold) {
			// A height of 0 with weight 1 makes ll_gb take the leftover height instead of its
			// content height.
			firstParam = new LinearLayout.LayoutParams(widthThreshold, 0);
			firstParam.weight = 1;
			firstParam.gravity = Gravity.CENTER_HORIZONTAL;
			linearLayout_Gb.setLayoutParams(firstParam);

			centerParam = new LinearLayout.LayoutParams(widthThreshold, LinearLayout.LayoutParams.FILL_PARENT);
			centerParam.gravity = Gravity.CENTER_HORIZONTAL;
			centerParam.topMargin = 10;
			linearLayout_Center.setLayoutParams(centerParam);

		} else {

			firstParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
			firstParam.weight = 1;
			firstParam.gravity = Gravity.CENTER_HORIZONTAL;
			linearLayout_Gb.setLayoutParams(firstParam);

			centerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			centerParam.gravity = Gravity.CENTER_HORIZONTAL;
			centerParam.topMargin = app.getTenDpPixels();
			linearLayout_Center.setLayoutParams(centerParam);
		}
	}

	/**
	 * Asks for confirmation first: Yes goes to SaveMemoListener and No goes to CancelListener,
	 * each given this activity.
	 */
	public void onClearBtnClick(View view){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.icon);
        alert.setTitle(R.string.str_memoDeleteTitle);
        alert.setMessage(R.string.str_memoDeleteMessage);
        alert.setPositiveButton(R.string.str_yes, new SaveMemoListener(this));
        alert.setNegativeButton(R.string.str_no, new CancelListener(this));
        alert.show();	
	}

	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// A rotation changes the pixel width, so the column layout is chosen again.
		adjustLayoutForWidth();
    }


    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.detail);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_Detail);

		app = (GChordApp) getApplication();

		Intent intent = getIntent();
		// The starting intent must carry the RootName, ChordName and SelNo extras; onResume loads
		// the chord from the first two.
		rootName = intent.getExtras().getString("RootName");
		chordName = intent.getExtras().getString("ChordName");
		selectedIndex = intent.getExtras().getInt("SelNo");

		fingerBoard0 = (ImageButton) findViewById(R.id.btn_finger_bord0);
		fingerBoard1 = (ImageButton) findViewById(R.id.btn_finger_bord1);
		fingerBoard2 = (ImageButton) findViewById(R.id.btn_finger_bord2);
		fingerBoard3 = (ImageButton) findViewById(R.id.btn_finger_bord3);
		fingerBoardSel = (ImageButton) findViewById(R.id.btn_finger_bord_sel);
		memoLabel = (TextView) findViewById(R.id.lbl_memo);

		resources = getResources();

		memoGroup = (LinearLayout) findViewById(R.id.ll_memo_grp);
		memoArea = (LinearLayout) findViewById(R.id.ll_memo_area);
		
        // One listener instance serves all five fingerboard buttons.
        DetailLongClickListener longClickListener = new DetailLongClickListener(this);
        
		fingerBoard0.setOnLongClickListener(longClickListener);
		fingerBoard1.setOnLongClickListener(longClickListener);
		fingerBoard2.setOnLongClickListener(longClickListener);
		fingerBoard3.setOnLongClickListener(longClickListener);
		fingerBoardSel.setOnLongClickListener(longClickListener);

		// The hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest request = new AdRequest();
		// The emulator and every id in app.testDevices are registered as test devices, so they receive
		// test ads; the log line only reports which case applies.
		request.addTestDevice(AdRequest.TEST_EMULATOR);

		for (int i = 0; i < app.testDevices.length; i++) {
			request.addTestDevice(app.testDevices[i]);
		}
		if (request.isTestDevice(this)) {
			Log.d("Ads", "test");
		} else {
			Log.d("Ads", "not test");
		}

		adView.loadAd(request);
		// Hidden once setup is done; onPause shows it again and onResume hides it.
		progressBar.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image and background references in the view tree and destroys the ad view.
		// The fields are then nulled so the finished activity keeps no views or chord data.
		DetailActivity.cleanupView(findViewById(R.id.linearLayout_root));
		((AdView) findViewById(R.id.adView)).destroy();
		app = null;
		fingerBoard0 = null;
		fingerBoard1 = null;
		fingerBoard2 = null;
		fingerBoard3 = null;
		fingerBoardSel = null;
		memoLabel = null;

		resources = null;

		memoGroup = null;
		memoArea = null;

		memoItems = null;
		memoHeaders = null;
		memoTitles = null;
		memoSubtitles = null;

		memoFooters = null;
		memoImages = null;

		rootName = null;
		chordName = null;
		chordEntries = null;
		memoEntries = null;		
		return;
	}
    
	/**
	 * Shared tap handler. A tap on one of the four boards selects that index, shows its image in
	 * fingerBoardSel and plays it. A tap on fingerBoardSel replays chordEntries[selectedIndex].
	 */
	public void onKeyBtnGet(View view) {
		if (view == fingerBoard0) {
			selectedIndex = 0;
			fingerBoardSel.setImageBitmap(chordEntries[0].image);
			app.playChord(chordEntries[0]);
		}
		if (view == fingerBoard1) {
			selectedIndex = 1;
			fingerBoardSel.setImageBitmap(chordEntries[1].image);
			app.playChord(chordEntries[1]);
		}
		if (view == fingerBoard2) {
			selectedIndex = 2;
			fingerBoardSel.setImageBitmap(chordEntries[2].image);
			app.playChord(chordEntries[2]);
		}
		if (view == fingerBoard3) {
			selectedIndex = 3;
			fingerBoardSel.setImageBitmap(chordEntries[3].image);
			app.playChord(chordEntries[3]);
		}
		if (view == fingerBoardSel) {
			app.playChord(chordEntries[selectedIndex]);
		}
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {     
    	return super.onKeyUp(keyCode, event);
    }
    
	public void onMemoBtnClick(View view) {
		// Copies the shape selected at present, which is the SelNo index until a board is tapped.
		copyToMemo(selectedIndex);
	}
	
	public void onMset(View view){

        // The flag lives on the application object, so the toggle is seen by every screen that
        // reads app.soundEnabled.
        app.soundEnabled = !app.soundEnabled;
		updateMsetIcon();
	    
	}

	@Override
	public void onPause() {
		super.onPause();

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_Detail);
		// Stays visible while settings are saved; onResume hides it again.
		progressBar.setVisibility(View.VISIBLE);
		app.saveSetting();
	}

	@Override
	public void onResume() {
		super.onResume();
		int index;
		adjustLayoutForWidth();


        // Starts from an empty memo list, which the stored string then refills.
        resetMemos();

		// Saved memos: entries separated by '|', each "root;chord;position"
		String memo = app.loadMemo();
		// An entry is kept only while slots remain, when its root is non-empty, when its position
		// is 0 to 3 and when that shape has a title. For example, "A;m;1|B;7;5" keeps the first
		// entry and drops the second, because 5 is over 3.
		if (!memo.equals("")) {
			String[] memos = memo.split("\\|");
			for (int i = 0; i < memos.length; i++) {
				if (memoCount < app.maxMemoCount) {
					String[] items = memos[i].split(";");
					if (!items[0].equals("")
							&& Integer.parseInt(items[2]) >= 0
							&& Integer.parseInt(items[2]) <= 3) {
						ChordShape[] chords = app.loadChords(items[0], items[1]);
						if (!chords[Integer.parseInt(items[2])].title.equals("")) {
							memoCount++;
							int memoIndex = memoCount - 1;
							memoEntries[memoIndex] = new ChordShape();
							memoEntries[memoIndex].title = chords[Integer.parseInt(items[2])].title;
							memoEntries[memoIndex].subTitle = chords[Integer.parseInt(items[2])].subTitle;
							memoEntries[memoIndex].rootName = chords[Integer.parseInt(items[2])].rootName;
							memoEntries[memoIndex].chordName = chords[Integer.parseInt(items[2])].chordName;
							memoEntries[memoIndex].position = chords[Integer.parseInt(items[2])].position;
							memoEntries[memoIndex].flipped = chords[Integer.parseInt(items[2])].flipped;
							memoEntries[memoIndex].image = chords[Integer.parseInt(items[2])].image;
							for (index = 0; index < 6; index++) {
								memoEntries[memoIndex].fingering[index] = chords[Integer.parseInt(items[2])].fingering[index];
							}
						}
					}
				}
			}
		}
		// Writes the filtered list back, so dropped entries also leave storage.
		app.saveMemos(memoEntries);

		// Loads the four shapes of the chord named by the intent; shape 0 supplies the heading.
		this.chordEntries = app.loadChords(this.rootName, this.chordName);

		TextView lblName = (TextView) findViewById(R.id.txt_SelectName);

		TextView lblSubName = (TextView) findViewById(R.id.txt_SelectSubName);
        lblName.setTextColor(Color.WHITE);
        lblSubName.setTextColor(Color.CYAN);
        lblName.setText(this.chordEntries[0].title);
        lblSubName.setText(GChordApp.wrapBrackets(this.chordEntries[0].subTitle));

		fingerBoard0.setImageBitmap(this.chordEntries[0].image);
		fingerBoard0.setBackgroundColor(Color.TRANSPARENT);
		fingerBoard1.setImageBitmap(this.chordEntries[1].image);
		fingerBoard1.setBackgroundColor(Color.TRANSPARENT);
		fingerBoard2.setImageBitmap(this.chordEntries[2].image);
		fingerBoard2.setBackgroundColor(Color.TRANSPARENT);
		fingerBoard3.setImageBitmap(this.chordEntries[3].image);
		fingerBoard3.setBackgroundColor(Color.TRANSPARENT);

		// A selection outside 0 to 3 leaves fingerBoardSel as it is.
		if (selectedIndex >= minValue && selectedIndex <= 3) {
			fingerBoardSel.setImageBitmap(this.chordEntries[selectedIndex].image);
		}

		// Must run before the loop, because it removes the old memo views and allocates fresh view
		// arrays for addMemoView.
		clearMemoViews();

		for (index = 0; index < this.memoCount; index++) {
			addMemoView(index);
		}

        updateMsetIcon();
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_Detail);
		progressBar.setVisibility(View.GONE);
	}

}
