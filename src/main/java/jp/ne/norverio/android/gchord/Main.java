/*
 * Main screen for choosing a root and a chord and showing up to four fingerboard diagrams for that
 * pair. onCreate builds one button per root name and per chord name, and selectButton maps a
 * clicked view back to its index, updating rootName, chordName and the button highlights. On each
 * resume, updateChordView asks the application object for the diagrams of the current pair and
 * fills four image buttons, with separators between them. Tapping a diagram opens a detail screen
 * with the root, chord and position index. Leaving asks for confirmation unless the quick-end
 * preference is set, and onDestroy clears view images and drops every field.
 */
package jp.ne.norverio.android.gchord;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Calendar;

public class Main extends BaseActivity {

    /**
     * These counts size the button arrays and every loop over them, so they must not exceed the
     * lengths of the str_root_name and str_chord_name arrays, or onCreate throws
     * ArrayIndexOutOfBoundsException at setText.
     */
    int rootCount = 17; // ルート件数
    int chordCount = 38;// コード件数
    /**
     * The current selection, passed to loadChords and to the detail screen; an empty chordName is
     * the state right after a root change.
     */
    String rootName = "C";
    String chordName = "";
    /**
     * Index of the root and chord buttons highlighted at startup; 0 is the first entry of each
     * array.
     */
    final private int defaultIndex = 0;
	/**
	 * Compared with widthPixels, so a screen 800 px wide gets the tablet layout and one 720 px
	 * wide gets the phone layout.
	 */
	final private int tabletWidth = 768;

	String[] rootNames;
	String[] chordNames;
    
	ImageButton gchordButton;
    Button[] rootButtons;
    Button[] chordButtons;
    ImageButton fingerBoard0;
    ImageButton fingerBoard1;
    ImageButton fingerBoard2;
    ImageButton fingerBoard3;
    private ImageButton fingerBoardSep0;
    private ImageButton fingerBoardSep1;
    private ImageButton fingerBoardSep2;
    /**
     * Index 0 to 3 of the last tapped diagram, sent as "SelNo"; it keeps its previous value if a
     * tapped view matches none of the four.
     */
    private int selectedFinger;

    /**
     * Result of loadChords; updateChordView reads entries 0 to 3, so it must hold at least four.
     */
    ChordShape[] chordInfos;

    Resources resources;
    GChordApp app;

    // コードの指板情報の更新
    final void updateChordView() {
        // コードの読込し、コード構成の指板情報を取得する
        chordInfos = app.loadChords(rootName, chordName);

        // Only entry 0's title decides whether the name and subtitle are shown; the subtitle goes
        // through wrapBrackets before display.
        TextView txt_ChordName = (TextView)findViewById(R.id.txt_ChordName);
        TextView txt_SelectSubName = (TextView)findViewById(R.id.txt_SelectSubName);

        txt_ChordName.setTextColor(Color.WHITE);
        txt_SelectSubName.setTextColor(Color.CYAN);        
        if (chordInfos[0].title != "") {
	        txt_ChordName.setText(chordInfos[0].title);
	        txt_SelectSubName.setText(GChordApp.wrapBrackets(chordInfos[0].subTitle));        	
        } else {
	        txt_ChordName.setText("");
	        txt_SelectSubName.setText("");        	
        }
        
        // Each separator sits before a diagram and is shown only when that diagram has an image,
        // so with images only in entries 0 and 1, sep0 shows and sep1 and sep2 are cleared.
        fingerBoard0.setImageBitmap(chordInfos[0].image);
        fingerBoard0.setBackgroundColor(Color.TRANSPARENT);
        if (chordInfos[1].image == null) {
            fingerBoardSep0.setImageBitmap(null);
        } else {
            fingerBoardSep0.setImageResource(R.drawable.finger_bord_sep);
        }
        fingerBoard1.setImageBitmap(chordInfos[1].image);
        fingerBoard1.setBackgroundColor(Color.TRANSPARENT);
        if (chordInfos[2].image == null) {
            fingerBoardSep1.setImageBitmap(null);
        } else {
            fingerBoardSep1.setImageResource(R.drawable.finger_bord_sep);
        }
        fingerBoard2.setImageBitmap(chordInfos[2].image);
        fingerBoard2.setBackgroundColor(Color.TRANSPARENT);
        if (chordInfos[3].image == null) {
            fingerBoardSep2.setImageBitmap(null);
        } else {
            fingerBoardSep2.setImageResource(R.drawable.finger_bord_sep);
        }
        fingerBoard3.setImageBitmap(chordInfos[3].image);
        fingerBoard3.setBackgroundColor(Color.TRANSPARENT);
    }

    // ルート・コードボタンの選択状態の切替
    void selectButton(View view) {
        // Views are compared by identity; clicking root 3 sets rootName to rootNames[3],
        // highlights only that button and resets the chord state.
        for (int index = 0; index < rootCount; index++) {
            if (view == rootButtons[index]) {
                rootName = rootNames[index];
                rootButtons[index].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_root_on));
                for (int other = 0; other < rootCount; other++) {
                    if (other != index) {
                        rootButtons[other].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_root_off));
                    }
                }
                // ルート変更時はコードを先頭に戻す
                chordName = "";
                // The highlight returns to chord button 0 while chordName is set to the empty
                // string, not chordNames[0].
                chordButtons[0].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_on));
                for (int other = 1; other < chordCount; other++) {
                    chordButtons[other].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_off));
                }
                ((ScrollView)findViewById(R.id.scroll_chord)).scrollTo(0, 0);
                // Stops at the first match; the chord loop below still runs but finds no match for
                // a root button, so nothing else changes.
                break;
            }
        }

        // A view that is neither a root nor a chord button leaves the selection and highlights
        // unchanged.
        for (int index = 0; index < chordCount; index++) {
            if (view == chordButtons[index]) {
                chordName = chordNames[index];
                chordButtons[index].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_on));
                for (int other = 0; other < chordCount; other++) {
                    if (other != index) {
                        chordButtons[other].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_off));
                    }
                }
                break;
            }
        }
    }

    // レイアウトの調整
    private void applyLayoutForScreen() {
    	ImageView img_logo = (ImageView)findViewById(R.id.img_logo);
    	TextView txt_ChordName = (TextView)findViewById(R.id.txt_ChordName);
    	LinearLayout ll_select_chord = (LinearLayout)findViewById(R.id.linearLayout_SelectChord);
    	LinearLayout ll_select_button = (LinearLayout)findViewById(R.id.linearLayout_SelectButtun);
        ScrollView sc_chord = (ScrollView)findViewById(R.id.scroll_chord);
        LinearLayout ll_select_form = (LinearLayout)findViewById(R.id.linearLayout_SelectForm);
        ScrollView sc_diagram = (ScrollView)findViewById(R.id.scrollView_Diagram);
    	
		// widthPixels follows the current orientation, so rotating can switch between the two
		// branches, which is why onConfigurationChanged calls this again.
		int width = getBaseContext().getResources().getDisplayMetrics().widthPixels;
		
		LinearLayout.LayoutParams param;

		// Tablet 向け
		if (width >= tabletWidth) {
			
	    	// イメージ
	        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        param.leftMargin = 0;
			img_logo.setLayoutParams(param);
			
			// コード名
			txt_ChordName.setTextSize(30);

			// ルート・コード選択部
			param =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A width of 0 with a weight lets the parent LinearLayout size this area by its weight
			// share instead of its content; the tablet uses weights 54 and 46 for the selection
			// and form areas.
			param.weight = 54;
			param.rightMargin = 30;
			ll_select_chord.setLayoutParams(param);
			
			// ルート・コード選択部分のボタン
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.RIGHT;
			ll_select_button.setLayoutParams(param);
		
			// スクロール・ボックス
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sc_chord.setLayoutParams(param);

			// フォーム選択部
			param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 46;
			ll_select_form.setLayoutParams(param);
			
			// ダイアグラム表示部
			param =new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.LEFT;
			sc_diagram.setLayoutParams(param);
		
		// Smartphone 向け
		} else {
			
	    	// イメージ
	        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        param.leftMargin = 0;
			img_logo.setLayoutParams(param);
			
			// コード名
			txt_ChordName.setTextSize(20);

			// ルート・コード選択部
			param =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The phone layout gives weights 32, 149 and 18 to the selection area, the chord
			// scroll box and the form area, with no right margin.
			param.weight = 32;
			param.rightMargin = 0;
			ll_select_chord.setLayoutParams(param);
			
			// ルート・コード選択部分のボタン
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER;
			ll_select_button.setLayoutParams(param);
		
			// スクロール・ボックス
			param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 149;
			sc_chord.setLayoutParams(param);

			// フォーム選択部
			param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.weight = 18;
			ll_select_form.setLayoutParams(param);
			
			// ダイアグラム表示部
			param =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.LEFT;
			sc_diagram.setLayoutParams(param);
		}
   }
    
	/**
	 * Walks the view tree depth-first and clears images and backgrounds so the views stop holding
	 * drawables; ImageButton is tested first because it is a subclass of ImageView.
	 */
	public static final void cleanupView(View view) {
		if (view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(null);
			((ImageButton)view).setImageBitmap(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}

		// Runs for every view, groups included, before their children are visited.
		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int index = 0; index< count; index++) {
				cleanupView(((ViewGroup) view).getChildAt(index));
			}
		}
	}

	void releaseGchordButton() {
		gchordButton = null;
	}

	// 確認ダイアログを出さずに終了する
	void finishWithoutConfirm() {
		// Calls the base finish directly, since this class's finish would show the confirmation
		// dialog again.
		super.finish();
	}

	@Override
	public void finish() {

		// With chk_quickEnd true (default false) the activity closes at once; otherwise this only
		// shows a yes/no dialog and returns, and the activity stays open until one of its
		// listeners acts.
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (setting .getBoolean("chk_quickEnd", false)) {
			super.finish();
			return;
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(R.string.str_endDialogTitle);
		dialog.setMessage(R.string.str_endDialogMessage);
		// Both listeners get this activity, so they can call back into it.
		dialog.setPositiveButton(R.string.str_yes, new DialogOkListener(this));
		dialog.setNegativeButton(R.string.str_no, new DialogCancelListener(this));
		dialog.show();
	}

	// Back ends through finish, so it asks first; newer platforms would not call finish for it.
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reapplies the size-dependent layout after a configuration change, because the display
		// width may have changed.
		applyLayoutForScreen();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // The progress bar stays visible while the buttons are built and is hidden again at the
        // end of onCreate.
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar_Main);        
        progressBar.setVisibility(ProgressBar.VISIBLE);
        
        app = ((GChordApp)getApplication());
        resources = getResources();
        
        fingerBoard0 = (ImageButton) findViewById(R.id.btn_finger_bord0);
        fingerBoard1 = (ImageButton) findViewById(R.id.btn_finger_bord1);
        fingerBoard2 = (ImageButton) findViewById(R.id.btn_finger_bord2);
        fingerBoard3 = (ImageButton) findViewById(R.id.btn_finger_bord3);
        fingerBoardSep0 = (ImageButton) findViewById(R.id.btn_finger_bord_sep0);
        fingerBoardSep1 = (ImageButton) findViewById(R.id.btn_finger_bord_sep1);
        fingerBoardSep2 = (ImageButton) findViewById(R.id.btn_finger_bord_sep2);
        
        // One long-click listener is shared by all four diagrams; short taps are handled by
        // onKeyBtnDetail.
        FingerLongClickListener fingerLongClickListener = new FingerLongClickListener(this);
        fingerBoard0.setOnLongClickListener(fingerLongClickListener);
        fingerBoard1.setOnLongClickListener(fingerLongClickListener);
        fingerBoard2.setOnLongClickListener(fingerLongClickListener);
        fingerBoard3.setOnLongClickListener(fingerLongClickListener);
        
        rootNames = getResources().getStringArray(R.array.str_root_name);
        chordNames = getResources().getStringArray(R.array.str_chord_name);        
        
        // Root and chord buttons are created at runtime into these two layouts and tagged with
        // their index, e.g. "btn_root_2".
        LinearLayout ll_root = (LinearLayout) findViewById(R.id.lv_root);
		LinearLayout ll_chord = (LinearLayout) findViewById(R.id.lv_chord);

		rootButtons = new Button[rootCount];
		chordButtons = new Button[chordCount];

		// A single click listener is shared by every root and chord button.
		MainClickListener mainClickListener = new MainClickListener(this);

        for (int index = 0; index < rootCount; index++)
        {
            rootButtons[index] = new Button(this);
            rootButtons[index].setTag("btn_root_" + index);
            rootButtons[index].setText(rootNames[index]) ;
            rootButtons[index].setTextSize(16);
            rootButtons[index].setTextColor(Color.BLACK);
            rootButtons[index].setLayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rootButtons[index].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_root_off));
            ll_root.addView(rootButtons[index]);
            rootButtons[index].setOnClickListener(mainClickListener);
        }

        for (int index = 0; index < chordCount; index++)
        {
            chordButtons[index] = new Button(this);
            chordButtons[index].setTag("btn_chord_" + index);
            chordButtons[index].setText(chordNames[index]);
            chordButtons[index].setTextSize(16);
            chordButtons[index].setTextColor(Color.BLACK);
            chordButtons[index].setLayoutParams(new ViewGroup.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            chordButtons[index].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_off));
            ll_chord.addView(chordButtons[index]);
            chordButtons[index].setOnClickListener(mainClickListener);
        }
        
        rootButtons[defaultIndex].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_root_on));
        chordButtons[defaultIndex].setBackgroundDrawable(resources.getDrawable(R.drawable.btn_chord_on));

        // Dispatches to the root button's click listener as a real tap would, so the initial
        // selection takes the same path as user clicks.
        rootButtons[defaultIndex].performClick();
        
        gchordButton = (ImageButton)findViewById(R.id.btn_gchord_b);
        // The banner depends on the parity of the current second: at 14 s it shows the first image
        // and listener, at 15 s the second.
        Calendar calendar = Calendar.getInstance();
        if ((calendar.get(Calendar.SECOND)%2) == 0) {
            gchordButton.setImageResource(R.drawable.gchord1_b);
            gchordButton.setOnClickListener(new GChordBannerOneListener(this));
        } else {
            gchordButton.setImageResource(R.drawable.gchord2_b);
            gchordButton.setOnClickListener(new GChordBannerTwoListener(this));        
        }
        
        //広告の準備
        AdView adView = (AdView)findViewById(R.id.adView);
        
        //広告イベントの受信
        adView.a(new AdListener(this));
        
        //広告リクエスト作成
        com.google.ads.c adRequest = new com.google.ads.c();
        //テストモード
        adRequest.a(com.google.ads.c.a);
        for (int index = 0; index < app.testDevices.length; index++) {
            adRequest.a(app.testDevices[index]);
        }
        if (adRequest.b(this)) {
            Log.d("Ads", "test");
        } else {
            Log.d("Ads", "not test");
        }
        
        //リクエストの実行
        adView.a(adRequest);

        // Setup is done, so the progress bar is hidden.
        progressBar.setVisibility(ProgressBar.GONE);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Images are cleared while the views are still reachable from the root layout, before the
		// fields that refer to them are set to null.
		cleanupView(findViewById(R.id.linearLayout_root));
		((AdView) findViewById(R.id.adView)).destroy();
		// Unbind drawables to free memory
		app = null;
		resources = null;
        
		// After this, updateChordView and selectButton would throw NullPointerException if run.
		gchordButton = null;
        rootButtons = null;
        chordButtons = null;
        fingerBoard0 = null;
        fingerBoard1 = null;
        fingerBoard2 = null;
        fingerBoard3 = null;
        fingerBoardSep0 = null;
        fingerBoardSep1 = null;
        fingerBoardSep2 = null;
        rootNames = null;
        chordNames = null;

        rootName = null;
        chordName = null;

        chordInfos = null;
	}
    
    // フィンガーボード タップ(短押し)
    public void onKeyBtnDetail(View v) {
    	
        // If v matches none of the four diagrams, selectedFinger keeps its earlier value.
        if (v == fingerBoard0) selectedFinger = 0;
        else if (v == fingerBoard1) selectedFinger = 1;
        else if (v == fingerBoard2) selectedFinger = 2;
        else if (v == fingerBoard3) selectedFinger = 3;
        
        // The progress bar is shown before launching and hidden again in onResume when this
        // activity returns to the front.
        try {
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar_Main);        
            progressBar.setVisibility(ProgressBar.VISIBLE);

            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("RootName", rootName);
            intent.putExtra("ChordName", chordName);
            intent.putExtra("SelNo", selectedFinger);
            // Request code 0 is also used for the reverse screen, and this class does not override
            // onActivityResult.
            startActivityForResult(intent, 0);
        } catch (ParseException e) {
		}
    }
    
    // 反転ボタンクリック
    public void onKeyBtnReverse(View v) {
        
        try {
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar_Main);        
            progressBar.setVisibility(ProgressBar.VISIBLE);

            // The reverse screen gets no extras, unlike the detail screen.
            Intent intent = new Intent(this, ReverseActivity.class);
            startActivityForResult(intent, 0);
        } catch (ParseException e) {
		}
    }
    
    // コード保存
    @Override
    public void onPause() {
        // Settings are saved on every pause, so they persist even if the activity is later
        // destroyed without another callback.
        super.onPause();
        
        // コードの保存
        app.saveSetting();
    }

    // タイトルに戻って来た時（コードの再表示）
    @Override
    public void onResume() {
        super.onResume();
        // Layout and diagrams are rebuilt on every resume, so changes made on the detail, reverse
        // or settings screens show on return.
        applyLayoutForScreen();
        updateChordView();        
        
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar_Main);        
        progressBar.setVisibility(ProgressBar.GONE);
    }
}
