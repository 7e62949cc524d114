/*
 * Robolectric tests that drive DetailActivity the way Main starts it. Each test starts Main, taps
 * one of its diagrams, and builds the detail screen from the intent Main started. It then checks
 * the selected shape, the memos kept in shared preferences, the toasts, the memo strip and the
 * sound output. Sounds are counted from the audio data the shadowed AudioTrack reports, and memo
 * state is read back through GChordApp.loadMemo.
 */
package jp.ne.norverio.android.gchord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail screen as Main opens it: selecting and playing a shape, the memo strip and the sound
 * toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * One entry per buffer written to an AudioTrack, so its size counts the sounds played since
	 * the test began.
	 */
	private final List<byte[]> sounds = new ArrayList<byte[]>();
	private Main main;
	private GChordApp app;

	@Before
	public void startMain() {
		// The listener must be registered before Main is set up, so no write escapes the count.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(data));
		main = Robolectric.setupActivity(Main.class);
		app = main.app;
	}

	/** The detail screen of C, opened by a tap on Main's second diagram. */
	private ActivityController<DetailActivity> openDetail() {
		// The tap makes Main start DetailActivity. The next started intent carries the root, chord
		// and position that the detail screen is built from.
		main.fingerBoard1.performClick();
		return Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	public void tapSelectsAndPlays() {
		DetailActivity detail = openDetail().get();
		// Main's second diagram is position 1, so the detail screen opens with index 1 selected
		// and its bitmap in the large view.
		assertEquals(1, detail.selectedIndex);
		assertSame(MainTest.bitmapOf(detail.fingerBoard1), MainTest.bitmapOf(detail.fingerBoardSel));
		detail.fingerBoard2.performClick();
		assertEquals(2, detail.selectedIndex);
		assertSame(MainTest.bitmapOf(detail.fingerBoard2), MainTest.bitmapOf(detail.fingerBoardSel));
		// Tapping a shape both selects it and strums it once, giving exactly one captured buffer.
		assertEquals(1, sounds.size());
	}

	@Test
	public void memosAreAddedDeletedAndCleared() {
		DetailActivity detail = openDetail().get();
		detail.onMemoBtnClick(null);
		detail.fingerBoard3.performLongClick();
		assertEquals(2, detail.memoCount);
		// Records are "root;chord;position", joined by '|'. The major chord's name is the empty
		// string, which leaves the middle field empty.
		assertEquals("C;;1|C;;3", app.loadMemo());

		// A long-press on a memo image deletes that memo. The remaining record moves to slot 0,
		// keeps its position 3, and is written back to preferences.
		detail.memoImages[0].performLongClick();
		assertEquals(1, detail.memoCount);
		assertEquals("C;;3", app.loadMemo());
		assertEquals(3, detail.memoEntries[0].position);
		assertEquals(1, detail.memoArea.getChildCount());
		assertEquals("Memos: 1/20", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sounds.size());

		detail.onClearBtnClick(null);
		// Clearing asks first. Only the positive button empties the memos, and the main looper
		// must be idled so the dialog's callback runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, detail.memoCount);
		assertEquals(0, detail.memoArea.getChildCount());
		assertEquals("", app.loadMemo());
		assertEquals(2, sounds.size());
	}

	@Test
	public void memosPastTwentyAreRefused() {
		DetailActivity detail = openDetail().get();
		// 21 adds is one more than maxMemoCount (20). The last add stores nothing and shows the
		// limit toast instead of the count.
		for (int i = 0; i < 21; i++) {
			detail.onMemoBtnClick(null);
		}
		assertEquals(20, detail.memoCount);
		assertEquals("Up to 20 memos can be kept.", ShadowToast.getTextOfLatestToast());

		// A long-press on the main screen is refused at the limit too.
		ShadowToast.reset();
		// Main's long-press goes through the same count of '|' separated records, so it is refused
		// as well.
		main.fingerBoard0.performLongClick();
		assertEquals(20, app.loadMemo().split("\\|").length);
		assertEquals("Up to 20 memos can be kept.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memosAreKeptAfterARestart() {
		ActivityController<DetailActivity> controller = openDetail();
		controller.get().onMemoBtnClick(null);
		main.fingerBoard2.performLongClick();
		// CM13 has no fourth shape, so a memo pointing at it is dropped.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("memo", app.loadMemo() + "|C;M13;3").commit();
		// Destroying the screen and opening a new one makes the memo strip rebuild from the stored
		// string alone.
		controller.pause().stop().destroy();

		DetailActivity detail = openDetail().get();
		// Two memos remain: position 1 from the memo button and position 2 from Main's third
		// diagram. The CM13 record is not shown.
		assertEquals(2, detail.memoCount);
		assertEquals(1, detail.memoEntries[0].position);
		assertEquals(2, detail.memoEntries[1].position);
		assertEquals("C", detail.memoTitles[1].getText().toString());
		// The subtitle is the spelled chord passed through wrapBrackets.
		assertEquals("(C E G)", detail.memoSubtitles[1].getText().toString());
	}

	@Test
	public void tapOnAMemoOpensItsDetail() {
		DetailActivity detail = openDetail().get();
		detail.fingerBoard3.performLongClick();
		detail.memoImages[0].performClick();
		// showShape starts the activity from the application with FLAG_ACTIVITY_NEW_TASK. That is
		// why the intent is read from the application's shadow, not the activity's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("C", intent.getStringExtra("RootName"));
		assertEquals("", intent.getStringExtra("ChordName"));
		assertEquals(3, intent.getIntExtra("SelNo", -1));
	}

	@Test
	public void soundToggleIsKept() {
		ActivityController<DetailActivity> controller = openDetail();
		DetailActivity detail = controller.get();
		ImageButton toggle = (ImageButton) detail.findViewById(R.id.btn_mset);
		// Turning sound off swaps the button image. From then on play returns before building or
		// writing any audio, so the tap below adds no buffer.
		toggle.performClick();
		assertEquals(R.drawable.off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		detail.fingerBoard2.performClick();
		assertTrue(sounds.isEmpty());
		// Pausing the screen is what stores the setting under "soundEnabled".
		controller.pause();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("soundEnabled", true));

		// The next start of the app reads it back.
		app.soundEnabled = true;
		// onCreate reads the stored flag again, overwriting the true set just above.
		app.onCreate();
		assertFalse(app.soundEnabled);
	}
}
