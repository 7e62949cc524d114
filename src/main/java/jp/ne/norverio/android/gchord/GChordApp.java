package jp.ne.norverio.android.gchord;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Application shared by every screen: finds the chord shapes and draws their diagrams, names the
 * chord for a fingering, keeps the memos and the settings, and plays the sounds.
 */
public class GChordApp extends Application {

	/**
	 * Ad test-device ids given to the ad request.
	 */
	String[] testDevices = {};
	/**
	 * Read from the "soundEnabled" preference in onCreate and written back only by saveSetting;
	 * play does nothing while it is false.
	 */
	boolean soundEnabled = true;
	/**
	 * addShape checks this limit before appending; saveMemo and saveMemos apply no limit
	 * themselves.
	 */
	final int maxMemoCount = 20;

	/**
	 * Open strings in standard tuning as MIDI notes, 1st string (E4) first, 6th string (E2) last.
	 */
	private static final int[] openNotes = {64, 59, 55, 50, 45, 40};
	/**
	 * Parallel to letterPitches, so a letter's index walks the scale and the same index gives its
	 * natural pitch class.
	 */
	private static final String letters = "CDEFGAB";
	private static final int[] letterPitches = {0, 2, 4, 5, 7, 9, 11};
	/**
	 * Highest fret a shape may reach.
	 */
	private static final int lastFret = 15;
	/**
	 * Samples per second of the mono 16-bit sound; play stores two bytes per sample.
	 */
	private static final int sampleRate = 22050;

	private SharedPreferences preferences;
	private String[] rootNames;
	private String[] chordNames;
	/**
	 * Tones of each chord type as semitones above the root, parallel to chordNames.
	 */
	private int[][] chordTones;
	private AudioTrack audioTrack;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		soundEnabled = preferences.getBoolean("soundEnabled", true);
		rootNames = getResources().getStringArray(R.array.str_root_name);
		chordNames = getResources().getStringArray(R.array.str_chord_name);
		// Each entry is semitones separated by single spaces, parallel to str_chord_name. A
		// non-number throws while the app starts. matches and degreeOf compare these values as
		// pitch classes 0..11.
		String[] tones = getResources().getStringArray(R.array.str_chord_tones);
		chordTones = new int[tones.length][];
		for (int i = 0; i < tones.length; i++) {
			String[] items = tones[i].split(" ");
			chordTones[i] = new int[items.length];
			for (int k = 0; k < items.length; k++) {
				chordTones[i][k] = Integer.parseInt(items[k]);
			}
		}
	}

	final void saveSetting() {
		preferences.edit().putBoolean("soundEnabled", soundEnabled).commit();
	}

	final int getTenDpPixels() {
		// 10 dp rounded to the nearest pixel: density 1.5 gives 10 × 1.5 + 0.5 = 15.5, which is
		// cast down to 15.
		return (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The subtitle in brackets, as "(C E G)"; an empty subtitle stays empty.
	 */
	static String wrapBrackets(String subTitle) {
		// A null subtitle throws here.
		if (subTitle.equals("")) {
			return "";
		}
		return "(" + subTitle + ")";
	}

	/**
	 * Pitch class of a root name: its letter raised by '#' or lowered by 'b'.
	 */
	private static int pitchOf(String rootName) {
		// The first character must be one of letters, or indexOf gives -1 and the array lookup
		// throws.
		int pitch = letterPitches[letters.indexOf(rootName.charAt(0))];
		if (rootName.endsWith("#")) {
			pitch++;
		} else if (rootName.endsWith("b")) {
			pitch--;
		}
		// Adding 12 keeps a flat below C in range: Cb gives -1, which is returned as 11.
		return (pitch + 12) % 12;
	}

	/**
	 * Letters a tone lies above the root: 9th 1, 3rd 2, 4th/11th 3, 5th 4, 6th/13th 5, 7th 6. A
	 * minor third beside a major one is a sharp ninth, a flat fifth or sharp fifth beside a
	 * perfect one is a sharp eleventh or flat thirteenth, and a sixth over a flat fifth with no
	 * perfect fifth is a diminished seventh.
	 */
	private static int degreeOf(int tone, int[] tones) {
		// Tones are semitones 0..11 above the root; 10, 11 and any value outside the cases count
		// as sevenths.
		boolean hasFifth = contains(tones, 7);
		switch (tone) {
		case 0:
			return 0;
		case 1:
		case 2:
			return 1;
		case 3:
			// A 3 beside a 4 takes the ninth's letter, so it is spelled as a sharp ninth.
			return contains(tones, 4) ? 1 : 2;
		case 4:
			return 2;
		case 5:
			return 3;
		case 6:
			return hasFifth ? 3 : 4;
		case 7:
			return 4;
		case 8:
			return hasFifth ? 5 : 4;
		case 9:
			// C with 3, 6 and 9 has no 7, so 9 takes B's letter and is spelled Bbb.
			return contains(tones, 6) && !hasFifth ? 6 : 5;
		default:
			return 6;
		}
	}

	private static boolean contains(int[] tones, int tone) {
		for (int each : tones) {
			if (each == tone) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The chord's tones as note names, each spelled on the letter of its degree, as "C E G Bb".
	 */
	private static String spell(String rootName, int[] tones) {
		int rootLetter = letters.indexOf(rootName.charAt(0));
		int root = pitchOf(rootName);
		StringBuilder names = new StringBuilder();
		for (int tone : tones) {
			// Letters wrap: root A (index 5) plus a third's 2 gives index 0, which is C.
			int letter = (rootLetter + degreeOf(tone, tones)) % 7;
			// Accidentals from the letter's natural pitch to the tone, folded into -6..5. Java's %
			// keeps the sign, hence the +18 before the second %. Example, D and its tone 4: letter
			// F (5), 2 + 4 - 5 = 1, (1 + 18) % 12 - 6 = 1, so one '#'.
			int shift = ((root + tone - letterPitches[letter]) % 12 + 18) % 12 - 6;
			if (names.length() > 0) {
				names.append(' ');
			}
			names.append(letters.charAt(letter));
			for (int i = 0; i < Math.abs(shift); i++) {
				names.append(shift > 0 ? '#' : 'b');
			}
		}
		return names.toString();
	}

	/**
	 * True when the sounded pitch classes are exactly the chord's tones, except that the fifth
	 * may be left out of a chord of four or more tones.
	 */
	private static boolean matches(int root, int[] tones, boolean[] sounded) {
		for (int pitch = 0; pitch < 12; pitch++) {
			// This is the interval above the root; the +12 keeps it from going negative.
			int tone = (pitch - root + 12) % 12;
			boolean inChord = contains(tones, tone);
			if (sounded[pitch] && !inChord) {
				return false;
			}
			// A missing fifth (7) is tolerated only when the chord has four or more tones.
			if (!sounded[pitch] && inChord && !(tone == 7 && tones.length >= 4)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The best shape whose fretted notes lie in low..low+3, or null when there is none. With
	 * open, strings may also be open and no note needs to be at low; without it, one must be.
	 * Best means most strings, then the lowest sum of frets.
	 */
	private static int[] bestShape(int root, int[] tones, int low, boolean open) {
		// For each string the choices are -1 (unplayed) first, then every fret in the window whose
		// note is a chord tone.
		int[][] options = new int[6][];
		for (int string = 0; string < 6; string++) {
			int[] frets = new int[6];
			int count = 0;
			frets[count++] = -1;
			// With open, the window is 0..low+3, so low 1 searches frets 0-4.
			for (int fret = open ? 0 : low; fret <= low + 3; fret++) {
				// openNotes are at least 40 and root is at most 11, so the remainder is never
				// negative.
				if (contains(tones, (openNotes[string] + fret - root) % 12)) {
					frets[count++] = fret;
				}
			}
			options[string] = Arrays.copyOf(frets, count);
		}
		int[] best = null;
		int bestStrings = 0;
		int bestSum = 0;
		int[] choice = new int[6];
		int[] fingering = new int[6];
		// Tries every combination of choices, with at most six choices per string.
		while (true) {
			for (int string = 0; string < 6; string++) {
				fingering[string] = options[string][choice[string]];
			}
			// -1 lifts isShape's rule that a note must sit at fret low.
			int strings = isShape(root, tones, fingering, open ? -1 : low);
			if (strings > 0) {
				int sum = 0;
				for (int fret : fingering) {
					sum += Math.max(fret, 0);
				}
				// When both counts tie, the shape found first is kept. bestSum's start value never
				// matters, because the first playable shape always beats bestStrings 0.
				if (strings > bestStrings || (strings == bestStrings && sum < bestSum)) {
					// fingering is reused for every combination, so the winner has to be copied.
					best = fingering.clone();
					bestStrings = strings;
					bestSum = sum;
				}
			}
			int string = 0;
			// Counts like an odometer with string 0 as the fastest digit: a digit that reaches its
			// option count goes back to 0 and carries.
			while (string < 6 && ++choice[string] == options[string].length) {
				choice[string++] = 0;
			}
			// A carry out of the 6th string means every combination has been tried.
			if (string == 6) {
				return best;
			}
		}
	}

	/**
	 * The number of strings the fingering plays when it is a playable shape of the chord, else 0:
	 * adjacent strings, the root lowest, every tone sounding, at most four fingers with a barre
	 * on the lowest fretted fret counting as one, and a note at fret low unless low is -1.
	 */
	private static int isShape(int root, int[] tones, int[] fingering, int low) {
		boolean[] sounded = new boolean[12];
		int top = -1;
		int bottom = -1;
		for (int string = 0; string < 6; string++) {
			int fret = fingering[string];
			if (fret == -1) {
				continue;
			}
			// The played strings must be adjacent; a gap between two played strings rejects the
			// shape.
			if (bottom != -1 && bottom != string - 1) {
				return 0;
			}
			if (top == -1) {
				top = string;
			}
			bottom = string;
			sounded[(openNotes[string] + fret) % 12] = true;
		}
		// bottom is the highest index played, which is the lowest-pitched string, and it must
		// sound the root. No played string at all gives 0.
		if (bottom == -1 || (openNotes[bottom] + fingering[bottom]) % 12 != root
				|| !matches(root, tones, sounded)) {
			return 0;
		}
		// This is 0 when nothing is fretted, and then no finger is counted.
		int minFret = lowestFret(fingering);
		int fingers = 0;
		boolean barre = false;
		for (int fret : fingering) {
			// Every note on the lowest fretted fret is taken as one barre, however many strings it
			// covers.
			if (fret > 0 && fret == minFret) {
				barre = true;
			} else if (fret > 0) {
				fingers++;
			}
		}
		// When low is not -1 the search offered no open strings, so minFret equal to low means
		// some note lies at low.
		if ((barre ? fingers + 1 : fingers) > 4 || (low != -1 && minFret != low)) {
			return 0;
		}
		return bottom - top + 1;
	}

	private static int lowestFret(int[] fingering) {
		int lowest = 0;
		for (int fret : fingering) {
			if (fret > 0 && (lowest == 0 || fret < lowest)) {
				lowest = fret;
			}
		}
		return lowest;
	}

	/**
	 * Four shapes of the chord, positions 0..3: the best in frets 0-4, then each next the best
	 * with no open strings from the lowest fret above the previous shape's lowest fretted fret.
	 * Positions left over, and all four for an unknown root or chord, are empty shapes.
	 */
	final ChordShape[] loadChords(String rootName, String chordName) {
		ChordShape[] shapes = new ChordShape[4];
		for (int i = 0; i < 4; i++) {
			shapes[i] = new ChordShape();
		}
		// An empty chord name selects the first chord type, index 0.
		int chordIndex = chordName.equals("") ? 0 : Arrays.asList(chordNames).indexOf(chordName);
		if (!Arrays.asList(rootNames).contains(rootName) || chordIndex < 0) {
			return shapes;
		}
		int root = pitchOf(rootName);
		int[] tones = chordTones[chordIndex];
		String subTitle = spell(rootName, tones);
		boolean flipped = preferences.getBoolean("chk_lefty", false);
		int position = 0;
		// The first fret of the window: 0 for frets 0-4 with open strings.
		int start = 0;
		// Frets 0-4 with open strings allowed, and no note is required at fret 1.
		int[] fingering = bestShape(root, tones, 1, true);
		while (position < 4) {
			if (fingering != null) {
				ChordShape shape = shapes[position];
				shape.rootName = rootName;
				shape.chordName = chordName;
				shape.title = rootName + chordName;
				shape.subTitle = subTitle;
				shape.position = position;
				shape.flipped = flipped;
				shape.fingering = fingering;
				// start is still the window this shape was found in, so the diagram must be drawn
				// before start moves on.
				shape.image = drawDiagram(fingering, start, flipped);
				position++;
				// The next window begins one fret above this shape's lowest fretted fret. An
				// all-open shape gives 0, so the next search starts at fret 1.
				start = lowestFret(fingering);
			}
			// Stops before a window would pass lastFret: start 13 gives 16 and ends the loop, so
			// the last window is 12-15. When no shape is found, start still moves up one fret.
			if (++start + 3 > lastFret) {
				break;
			}
			fingering = bestShape(root, tones, start, false);
		}
		return shapes;
	}

	/**
	 * The diagram on a copy of its board: a row per string with the 1st string on top and a column
	 * per fret of the window (1-4 when start is 0, else start..start+3 with start written above),
	 * open and unplayed strings marked at the nut side, all mirrored when left-handed.
	 */
	private Bitmap drawDiagram(int[] fingering, int start, boolean flipped) {
		int board;
		if (start == 0) {
			board = flipped ? R.drawable.finger_bord01l : R.drawable.finger_bord01;
		} else {
			board = flipped ? R.drawable.finger_bord02_16l : R.drawable.finger_bord02_16;
		}
		// Decoded resources are immutable; the mutable copy lets the Canvas draw on it.
		Bitmap image = BitmapFactory.decodeResource(getResources(), board).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(image);
		// Five columns (the nut-side marks, then four frets) and seven rows (a header, then six
		// strings).
		float column = image.getWidth() / 5f;
		float row = image.getHeight() / 7f;
		float radius = Math.min(column, row) * 0.4f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(radius / 3);
		paint.setTextSize(row * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		// This is the fret shown in column 1; it is fret 1 when start is 0.
		int first = Math.max(start, 1);
		if (start != 0) {
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(start), mirror(column * 1.5f, image, flipped), row * 0.8f, paint);
		}
		for (int string = 0; string < 6; string++) {
			int fret = fingering[string];
			// Fret f goes in column f - first + 1, and open and unplayed strings go in column 0.
			// Example: start 5 puts fret 7 in column 3, centred at 3.5 columns.
			float x = mirror(column * ((fret > 0 ? fret - first + 1 : 0) + 0.5f), image, flipped);
			// Row string + 1 sits below the header row and is centred.
			float y = row * (string + 1.5f);
			if (fret > 0) {
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, radius, paint);
			} else if (fret == 0) {
				paint.setColor(Color.BLUE);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(x, y, radius, paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawLine(x - radius, y - radius, x + radius, y + radius, paint);
				canvas.drawLine(x - radius, y + radius, x + radius, y - radius, paint);
			}
		}
		return image;
	}

	private static float mirror(float x, Bitmap image, boolean flipped) {
		// Reflects x about the image's vertical centre.
		return flipped ? image.getWidth() - x : x;
	}

	/**
	 * Every chord whose tones are exactly the notes the selected strings sound, each root pitch
	 * once under its first name; null when no string is selected.
	 */
	final Memo[] searchByFingering(int[] frets) {
		boolean[] sounded = new boolean[12];
		boolean selected = false;
		for (int string = 0; string < 6; string++) {
			// frets holds one entry per string, starting from the 1st; -1 means the string is not
			// selected.
			if (frets[string] != -1) {
				sounded[(openNotes[string] + frets[string]) % 12] = true;
				selected = true;
			}
		}
		if (!selected) {
			return null;
		}
		ArrayList<Memo> found = new ArrayList<Memo>();
		// Enharmonic names share a pitch, so only the first of them in rootNames yields results.
		boolean[] named = new boolean[12];
		for (String rootName : rootNames) {
			int root = pitchOf(rootName);
			if (named[root]) {
				continue;
			}
			named[root] = true;
			for (int chord = 0; chord < chordNames.length; chord++) {
				if (matches(root, chordTones[chord], sounded)) {
					Memo memo = new Memo();
					memo.rootName = rootName;
					memo.chordName = chordNames[chord];
					memo.title = rootName + chordNames[chord];
					memo.subTitle = spell(rootName, chordTones[chord]);
					found.add(memo);
				}
			}
		}
		// An empty array, not null, means some string was selected but no chord matched.
		return found.toArray(new Memo[found.size()]);
	}

	/**
	 * The stored memos: records "root;chord;position" joined by '|', "" when none.
	 */
	final String loadMemo() {
		return preferences.getString("memo", "");
	}

	private static String record(ChordShape entry) {
		// A ';' or '|' inside a name would blur the boundaries between records.
		return entry.rootName + ";" + entry.chordName + ";" + entry.position;
	}

	/**
	 * Stores the entries that have a root name, in order.
	 */
	final void saveMemos(ChordShape[] entries) {
		StringBuilder memo = new StringBuilder();
		for (ChordShape entry : entries) {
			// A null rootName throws here; empty slots carry an empty name and are skipped.
			if (entry != null && !entry.rootName.equals("")) {
				if (memo.length() > 0) {
					memo.append('|');
				}
				memo.append(record(entry));
			}
		}
		// commit writes synchronously, so a loadMemo right after it sees the new string.
		preferences.edit().putString("memo", memo.toString()).commit();
	}

	final void saveMemo(ChordShape entry) {
		String memo = loadMemo();
		// No limit is checked here; addShape does that.
		preferences.edit().putString("memo", memo.equals("") ? record(entry) : memo + "|" + record(entry)).commit();
	}

	/**
	 * Appends the shape to the memos below maxMemoCount; at the limit only a toast tells of it.
	 */
	final void addShape(ChordShape shape) {
		String memo = loadMemo();
		// Splitting an empty string yields one empty element, so the empty case is counted as 0
		// separately.
		int count = memo.equals("") ? 0 : memo.split("\\|").length;
		String message;
		if (count < maxMemoCount) {
			saveMemo(shape);
			playSound(1);
			// {0} is the count including this memo and {1} is the limit.
			message = new MessageFormat(getString(R.string.str_memoAdded)).format(new Object[] {count + 1, maxMemoCount});
		} else {
			message = new MessageFormat(getString(R.string.str_memoLimit)).format(new Object[] {maxMemoCount});
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the detail screen on the memo's chord and position.
	 */
	final void showShape(ChordShape shape) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("RootName", shape.rootName);
		intent.putExtra("ChordName", shape.chordName);
		intent.putExtra("SelNo", shape.position);
		// This starts from the application context rather than an activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Strums the played strings from the lowest up.
	 */
	final void playChord(ChordShape shape) {
		int[] notes = new int[6];
		int count = 0;
		// Goes from the 6th string to the 1st, so the lowest note sounds first.
		for (int string = 5; string >= 0; string--) {
			if (shape.fingering[string] != -1) {
				notes[count++] = openNotes[string] + shape.fingering[string];
			}
		}
		play(Arrays.copyOf(notes, count), 0.03, 1.5);
	}

	/**
	 * Plays the note of one string at one fret.
	 */
	final void playNote(int string, int fret) {
		play(new int[] {openNotes[string] + fret}, 0, 1.0);
	}

	/**
	 * A short effect: 1 for a memo added, 2 for memos deleted or cleared.
	 */
	final void playSound(int id) {
		// Any id other than 1 plays the second pair.
		play(id == 1 ? new int[] {84, 88} : new int[] {79, 72}, 0.08, 0.3);
	}

	/**
	 * Plays the MIDI notes as plucked tones on the music stream, each starting gap seconds after
	 * the one before and fading out by the end; nothing plays while the sound is off.
	 */
	private void play(int[] notes, double gap, double seconds) {
		if (!soundEnabled) {
			return;
		}
		double[] frequencies = new double[notes.length];
		for (int n = 0; n < notes.length; n++) {
			// Equal temperament from MIDI 69 at 440 Hz: note 64, the open 1st string, gives 440 ×
			// 2^(-5/12) ≈ 329.6 Hz.
			frequencies[n] = 440 * Math.pow(2, (notes[n] - 69) / 12.0);
		}
		// For example, 1.5 s gives 33075 samples, or 66150 bytes.
		int length = (int) (sampleRate * seconds);
		byte[] samples = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			double value = 0;
			for (int n = 0; n < notes.length; n++) {
				// Note n starts n × gap later and adds nothing before then; a six-string strum's
				// last note starts at 0.15 s.
				double time = (double) i / sampleRate - n * gap;
				if (time >= 0) {
					// The envelope falls to e^-3, about 5 %, at the end.
					value += Math.sin(2 * Math.PI * frequencies[n] * time) * Math.exp(-3 * time / seconds);
				}
			}
			// Dividing by the note count, at least 2, keeps the sum of sines within ±1, and 0.8
			// leaves headroom. A single note plays at half that scale.
			short sample = (short) (value / Math.max(notes.length, 2) * 0.8 * Short.MAX_VALUE);
			// Low byte first, because 16-bit PCM is little-endian.
			samples[2 * i] = (byte) sample;
			samples[2 * i + 1] = (byte) (sample >> 8);
		}
		// Each call releases the previous track, which cuts off any sound still playing.
		if (audioTrack != null) {
			audioTrack.release();
		}
		// A static track whose buffer is exactly the sample data, written in full before play.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, samples.length, AudioTrack.MODE_STATIC);
		audioTrack.write(samples, 0, samples.length);
		audioTrack.play();
	}
}
