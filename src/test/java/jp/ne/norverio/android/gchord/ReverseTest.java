/*
 * Drives the reverse-chord screen the way Main opens it: each test starts Main, presses its
 * reverse key, and builds ReverseActivity from the intent Main then started. A listener collects
 * every buffer written to an AudioTrack so the tests can count played sounds. Tests tap fret
 * buttons by string and fret index, then check the named results, selection state, shape images
 * and saved memo through the activity's fields.
 */
package jp.ne.norverio.android.gchord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * The reverse screen as Main opens it: tapping frets names the chord.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

	private final List<byte[]> sounds = new ArrayList<byte[]>();
	private ReverseActivity reverse;

	@Before
	public void openReverse() {
		// Registered before Main starts, so sounds played during setup or by taps are all
		// collected.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(data));
		Main main = Robolectric.setupActivity(Main.class);
		main.onKeyBtnReverse(null);
		// The reverse key must be pressed first; the activity is built from the intent that Main
		// started.
		reverse = Robolectric.buildActivity(ReverseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps x32010, written from the 6th string, row by row from the 5th string up. */
	private void tapCMajor() {
		int[] frets = {0, 1, 0, 2, 3};
		// frets is indexed by string, so x32010 read from the 6th string is stored reversed:
		// frets[4] = 3 is the 5th string, tapped first.
		for (int string = 4; string >= 0; string--) {
			reverse.fretButtons[string][frets[string]].performClick();
		}
	}

	private String text(int id) {
		return ((TextView) reverse.findViewById(id)).getText().toString();
	}

	@Test
	public void fretsOfCMajorListC() {
		tapCMajor();
		// Five taps give five recorded sounds.
		assertEquals(5, sounds.size());
		// An empty list has one child, as the second test shows, so two children here means one
		// result row.
		assertEquals(2, reverse.listLayout.getChildCount());
		assertEquals("CM", reverse.nameViews[0].getText().toString());
		assertEquals("(C E G)", reverse.subNameViews[0].getText().toString());

		// Without the fifth, C E Bb still names C7.
		reverse.fretButtons[2][0].performClick();
		// The previous tap unselected the open 3rd string, dropping G; fret 3 on that string adds
		// Bb.
		reverse.fretButtons[2][3].performClick();
		assertEquals("C7", reverse.nameViews[0].getText().toString());
	}

	@Test
	public void secondTapUnselectsAndClearResets() {
		reverse.fretButtons[4][3].performClick();
		reverse.fretButtons[4][3].performClick();
		// -1 means no fret is chosen on that string.
		assertEquals(-1, reverse.selectedFrets[4]);
		assertEquals(R.drawable.btn_reverse_off, shadowOf(reverse.fretButtons[4][3].getBackground()).getCreatedFromResId());
		assertNull(reverse.memos);
		assertEquals(1, reverse.listLayout.getChildCount());

		tapCMajor();
		reverse.itemLayouts[0].performClick();
		reverse.onKeyBtnClear(null);
		assertEquals(-1, reverse.selectedFrets[1]);
		assertEquals(R.drawable.btn_reverse_off, shadowOf(reverse.fretButtons[1][1].getBackground()).getCreatedFromResId());
		assertEquals(1, reverse.listLayout.getChildCount());
		assertEquals(-1, reverse.selectedIndex);
		assertEquals("", text(R.id.txt_SelectName));
	}

	@Test
	public void chosenResultShowsItsShapesAndLongPressAddsAMemo() {
		tapCMajor();
		reverse.nameViews[0].performClick();
		assertEquals("CM", text(R.id.txt_SelectName));
		assertEquals("(C E G)", text(R.id.txt_SelectSubName));
		// assertSame requires the very same bitmap object, not just equal pixels.
		assertSame(reverse.shapes[0].image, MainTest.bitmapOf(reverse.fingerBoard0));
		assertSame(reverse.shapes[3].image, MainTest.bitmapOf(reverse.fingerBoard3));

		reverse.fingerBoard1.performLongClick();
		assertEquals("C;M;1", reverse.app.loadMemo());
		assertEquals("Memos: 1/20", ShadowToast.getTextOfLatestToast());
	}
}
