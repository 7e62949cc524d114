/*
 * Holds one chord shape: names, fingerboard position, flipped flag, rendered image and one
 * fingering value per string.
 */
package jp.ne.norverio.android.gchord;

import android.graphics.Bitmap;

/**
 * コードの指板形状情報
 */
final class ChordShape {

	String title = "";
	String subTitle = "";
	String rootName = "";
	String chordName = "";
	int position = -1;
	boolean flipped = false;
	Bitmap image = null;
	int[] fingering = new int[6];

	/**
	 * Position and all six fingering entries start at -1.
	 */
	public ChordShape() {
		for (int i = 0; i < 6; i++) {
			this.fingering[i] = -1;
		}
	}
}
