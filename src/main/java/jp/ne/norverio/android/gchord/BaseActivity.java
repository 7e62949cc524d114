/*
 * Supplies the options menu and screen-orientation handling shared by the activities that extend
 * it. Selecting a menu item either sends the task to the background or opens PrefSetting or Help.
 * On every resume it reads the txt_Orientation preference and then locks or frees the orientation.
 */
package jp.ne.norverio.android.gchord;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivity extends Activity{
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids Menu.FIRST to Menu.FIRST + 2 must match the cases in onMenuItemSelected.
		menu.add(0, Menu.FIRST, 0, R.string.str_menuEnd)
        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, Menu.FIRST + 1, 0, R.string.str_menuSettings)
    	.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, Menu.FIRST + 2, 0, R.string.str_menuHelp)
    	.setIcon(android.R.drawable.ic_menu_help);
		return(true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId())
		{
		case Menu.FIRST:
			// Moves the whole task to the background without finishing any activity.
			moveTaskToBack(true);
			break;
		case Menu.FIRST + 1:
			Intent intentPref = new Intent(this, PrefSetting.class);
			startActivity(intentPref);
			break;
		case Menu.FIRST + 2:
			Intent intentHelp = new Intent(this, Help.class);
			startActivity(intentHelp);			
			break;
		}
		return(true);
	}
	
    @Override
	public void onResume()
    {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The value "1" locks portrait and "2" locks landscape. Anything else, including the
        // default "0", follows the user's setting.
        String orientation = pref.getString("txt_Orientation","0");        

        if(orientation.equals("1"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if(orientation.equals("2"))
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
