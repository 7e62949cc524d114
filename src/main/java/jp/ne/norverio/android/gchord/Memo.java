/*
 * Name and title record returned by the fingering search; position defaults to -1.
 */
package jp.ne.norverio.android.gchord;

final class Memo {

	String title = "";
	String subTitle = "";
	String rootName = "";
	String chordName = "";
	int position = -1;

	public Memo() {
	}
}
