/*
 * Robolectric tests of Main, started from the manifest's launch intent or with setupActivity. They
 * check how root and chord taps change the title, the subtitle spelled by GChordApp and the four
 * diagrams that loadChords builds. They also cover left-handed mirroring in the diagram pixels,
 * the back-key dialog, the banner and its store link, the ad callback, the options menu and Help's
 * store buttons. The static helpers read text, background resource ids and button bitmaps, and
 * DetailTest reuses bitmapOf.
 */
package jp.ne.norverio.android.gchord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen as the launcher starts it: choosing a chord, ending, the banner, the ad and the
 * options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the view's background was created from, which is how the on and off
	 * button states are told apart.
	 */
	private static int drawableOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Assumes the view is an ImageButton holding a BitmapDrawable. The bitmap is null when no
	 * image was set, as for an empty diagram slot.
	 */
	static Bitmap bitmapOf(View view) {
		return ((BitmapDrawable) ((ImageButton) view).getDrawable()).getBitmap();
	}

	@Test
	public void startsOnCWithTheFirstChordAndItsDiagrams() {
		// Started as the launcher starts it, from the manifest's launch intent.
		Context context = RuntimeEnvironment.getApplication();
		// This proves Main is the activity the manifest declares for launch, not just that it can
		// be built.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		assertEquals("C", text(main, R.id.txt_ChordName));
		assertEquals("(C E G)", text(main, R.id.txt_SelectSubName));
		assertEquals(R.drawable.btn_root_on, drawableOf(main.rootButtons[0]));
		assertEquals(R.drawable.btn_root_off, drawableOf(main.rootButtons[1]));
		assertEquals(R.drawable.btn_chord_on, drawableOf(main.chordButtons[0]));
		assertEquals(R.drawable.btn_chord_off, drawableOf(main.chordButtons[1]));
		// x32010 written from the 6th string; the fingering runs from the 1st.
		assertEquals("[0, 1, 0, 2, 3, -1]", Arrays.toString(main.chordInfos[0].fingering));
		// The buttons show the very bitmaps held by chordInfos, not copies, so assertSame holds.
		assertSame(main.chordInfos[0].image, bitmapOf(main.fingerBoard0));
		assertSame(main.chordInfos[3].image, bitmapOf(main.fingerBoard3));
	}

	@Test
	public void rootAndChordTapsChangeTitleAndDiagrams() {
		Main main = Robolectric.setupActivity(Main.class);
		Bitmap first = bitmapOf(main.fingerBoard0);
		main.chordButtons[3].performClick();
		assertNotSame(first, bitmapOf(main.fingerBoard0));
		assertSame(main.chordInfos[0].image, bitmapOf(main.fingerBoard0));
		assertEquals("Cm7", text(main, R.id.txt_ChordName));
		// Chord type 3 is tones 0, 3, 7, 10. Tone 3 with no major third is spelled on the third
		// letter E, and 3 minus E's 4 gives a shift of -1, hence Eb.
		assertEquals("(C Eb G Bb)", text(main, R.id.txt_SelectSubName));
		assertEquals(R.drawable.btn_chord_on, drawableOf(main.chordButtons[3]));
		assertEquals(R.drawable.btn_chord_off, drawableOf(main.chordButtons[0]));

		// A root tap goes back to the first chord type.
		main.rootButtons[3].performClick();
		assertEquals("D", text(main, R.id.txt_ChordName));
		// D is root 2. Tone 4 lands on letter F, whose pitch is 5, so (2 + 4 - 5) = +1 and F# is
		// written.
		assertEquals("(D F# A)", text(main, R.id.txt_SelectSubName));
		assertEquals(R.drawable.btn_chord_on, drawableOf(main.chordButtons[0]));
		assertEquals(R.drawable.btn_root_off, drawableOf(main.rootButtons[0]));
		assertEquals("D", main.chordInfos[0].rootName);
	}

	@Test
	public void subtitlesSpellEachToneOnItsDegree() {
		Main main = Robolectric.setupActivity(Main.class);
		main.rootButtons[2].performClick();
		assertEquals("(Db F Ab)", text(main, R.id.txt_SelectSubName));
		main.rootButtons[0].performClick();
		// Worked case for the first entry, tones 0, 3, 6, 9. Tone 9 with a flat fifth and no
		// perfect fifth is degree 6, letter B (11), so (0 + 9 - 11) = -2 gives Bbb. In the others,
		// the minor third beside a major third becomes D#, and a flat fifth or sharp fifth beside
		// a perfect one becomes F# or Ab.
		String[] spelled = {"(C Eb Gb Bbb)", "(C E G#)", "(C D# E G Bb)", "(C E F# G Bb)", "(C E G Ab Bb)"};
		int[] chords = {14, 15, 24, 30, 33};
		for (int i = 0; i < chords.length; i++) {
			main.chordButtons[chords[i]].performClick();
			assertEquals(spelled[i], text(main, R.id.txt_SelectSubName));
		}
	}

	@Test
	public void diagramsHoldValidShapesAndLeaveMissingOnesEmpty() {
		Main main = Robolectric.setupActivity(Main.class);
		main.rootButtons[10].performClick();
		main.chordButtons[2].performClick();
		assertEquals("G7", text(main, R.id.txt_ChordName));
		assertEquals("(G B D F)", text(main, R.id.txt_SelectSubName));
		// G7 is G B D F: pitch classes 7, 11, 2, 5 over open strings E B G D A E.
		List<Integer> tones = Arrays.asList(7, 11, 2, 5);
		int[] open = {64, 59, 55, 50, 45, 40};
		for (ChordShape shape : main.chordInfos) {
			assertNotNull(shape.image);
			int lowest = -1;
			for (int string = 0; string < 6; string++) {
				if (shape.fingering[string] != -1) {
					assertTrue(tones.contains((open[string] + shape.fingering[string]) % 12));
					lowest = string;
				}
			}
			// lowest ends as the highest-numbered sounding string, which is the lowest in pitch.
			// isShape requires the root there.
			assertEquals(7, (open[lowest] + shape.fingering[lowest]) % 12);
		}

		// CM13 has three shapes: the fourth slot is empty and no separator leads to it.
		main.rootButtons[0].performClick();
		main.chordButtons[34].performClick();
		assertEquals("CM13", text(main, R.id.txt_ChordName));
		assertNotNull(main.chordInfos[2].image);
		assertEquals("", main.chordInfos[3].title);
		assertNull(bitmapOf(main.fingerBoard3));
		// The separator in front of the empty fourth slot loses its image too, while the one
		// before the third keeps it.
		assertNull(bitmapOf(main.findViewById(R.id.btn_finger_bord_sep2)));
		assertNotNull(bitmapOf(main.findViewById(R.id.btn_finger_bord_sep1)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leftHandedDiagramsAreMirrored() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("chk_lefty", true).commit();
		Main main = Robolectric.setupActivity(Main.class);
		ChordShape shape = main.chordInfos[0];
		assertTrue(shape.flipped);
		// The 2nd string's mark at fret 1 sits in the second column from the right, on row 3 of 7.
		Bitmap image = shape.image;
		// The board has 7 rows. The 2nd string (index 1) is drawn at row × (1 + 1.5), which is
		// 2.5/7 = 5/14 of the height.
		int y = image.getHeight() * 5 / 14;
		// There are 5 columns. Fret 1 in a window starting at 1 is centred at column × 1.5, which
		// is 3/10 of the width. Mirroring moves it to width − x.
		int x = image.getWidth() * 3 / 10;
		assertEquals(Color.BLACK, image.getPixel(image.getWidth() - x, y));
		// At the unmirrored spot the board's own colour shows, so no mark was drawn there.
		assertEquals(Color.rgb(225, 240, 190), image.getPixel(x, y));
	}

	@Test
	public void backAsksBeforeEnding() {
		Main main = Robolectric.setupActivity(Main.class);
		// Back opens a confirmation dialog. Idling the looper lets it show before its buttons are
		// pressed.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void quickEndEndsAtOnce() {
		// With chk_quickEnd set, back finishes Main at once and no dialog is ever created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("chk_quickEnd", true).commit();
		Main main = Robolectric.setupActivity(Main.class);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bannerTapOpensItsStorePage() {
		Main main = Robolectric.setupActivity(Main.class);
		View banner = main.findViewById(R.id.btn_gchord_b);
		// Main puts either banner listener on the button. The test learns which from the listener,
		// and expects the matching image and store link.
		boolean first = shadowOf(banner).getOnClickListener() instanceof GChordBannerOneListener;
		assertEquals(first ? R.drawable.gchord1_b : R.drawable.gchord2_b,
				shadowOf(((ImageButton) banner).getDrawable()).getCreatedFromResId());
		banner.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.sampleapp" + (first ? 1 : 2), intent.getDataString());
		// No app here opens the store link: the tap does nothing and Main stays.
		shadowOf(main.getApplication()).checkActivities(true);
		banner.performClick();
		assertFalse(main.isFinishing());
	}

	@Test
	public void arrivedAdTakesTheBannerOut() {
		Main main = Robolectric.setupActivity(Main.class);
		View banner = main.gchordButton;
		new AdListener(main).a();
		// After the callback the banner is no longer a child of the ad frame, and Main has dropped
		// its reference.
		assertEquals(-1, ((FrameLayout) main.findViewById(R.id.fl_ads)).indexOfChild(banner));
		assertNull(main.gchordButton);
	}

	@Test
	public void optionsMenuOpensSettingsAndHelpAndEnds() {
		Main main = Robolectric.setupActivity(Main.class);
		// Menu.FIRST + 1 opens the settings screen and Menu.FIRST + 2 opens help. Menu.FIRST moves
		// the task to the back without finishing Main.
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefSetting.class.getName(), settings.getComponent().getClassName());
		PrefSetting prefSetting = Robolectric.buildActivity(PrefSetting.class, settings).setup().get();
		assertEquals(3, prefSetting.getPreferenceScreen().getPreferenceCount());
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	@Test
	public void helpButtonsOpenTheStorePages() {
		Help help = Robolectric.setupActivity(Help.class);
		help.onKeyBtnMarket(null);
		// onKeyBtnMarket opens the same store page as GChordBannerTwoListener, and
		// onKeyBtnMarketNoAds the same as GChordBannerOneListener.
		assertEquals("market://details?id=com.example.sampleapp2", shadowOf(help).getNextStartedActivity().getDataString());
		help.onKeyBtnMarketNoAds(null);
		assertEquals("market://details?id=com.example.sampleapp1", shadowOf(help).getNextStartedActivity().getDataString());
		// No app here opens the store link: the help screen stays.
		shadowOf(help.getApplication()).checkActivities(true);
		help.onKeyBtnMarket(null);
		help.onKeyBtnMarketNoAds(null);
		assertFalse(help.isFinishing());
	}
}
