/*
 * Settings screen built from the preference XML resource. On each resume it reads txt_Orientation
 * from the default shared preferences and locks the screen orientation to match.
 */
package jp.ne.norverio.android.gchord;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * アプリケーション設定画面
 */
public class PrefSetting extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}

	@Override
	public void onResume() {
		
		super.onResume();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// "1" locks portrait and "2" landscape; any other value, including the default "0", lets
    	// the user's setting decide.
    	String orientation = prefs.getString("txt_Orientation", "0");
    	if (orientation .equals("1"))
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	else if (orientation .equals("2"))
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	else
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
