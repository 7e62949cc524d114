/*
 * Shows the help layout and adapts it to the device. On each resume it applies the orientation
 * preference and scales the tagged text to the screen width, and it scales the text again after a
 * configuration change. Two buttons open store pages through market URIs. On destroy it strips
 * images and backgrounds from the view tree.
 */
package jp.ne.norverio.android.gchord;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Help extends Activity
{	
	
	/**
	 * Width in pixels from which tagged text is drawn at double size.
	 */
	private final int widthThreshold = 768;
	

	private void refreshTextSizes() {
        applyTextSizes(findViewById(R.id.linearLayout_root));
  }

	/**
	 * Walks the tree depth first. A TextView tagged "10sp" gets size 10 or 20, and one tagged
	 * "14sp" gets 14 or 28, taking the larger value when the width is at least 768 pixels. At 800
	 * pixels, for example, a "14sp" label becomes 28. Untagged views and views with other tags
	 * keep their size.
	 */
	private void applyTextSizes(View rootView){
			if (rootView instanceof TextView) {
				TextView tView = (TextView) rootView;
				if(tView.getTag()!=null){
					if (getBaseContext().getResources().getDisplayMetrics().widthPixels >= widthThreshold) {
						if(tView.getTag().toString().equals("10sp")){
							tView.setTextSize(20);
						}else if(tView.getTag().toString().equals("14sp")){
							tView.setTextSize(28);
						}
					}
					else{
						if(tView.getTag().toString().equals("10sp")){
							tView.setTextSize(10);
						}else if(tView.getTag().toString().equals("14sp")){
							tView.setTextSize(14);
						}
					}
				}
			}
			if(rootView instanceof ViewGroup){
				ViewGroup vg = (ViewGroup)rootView;
				int childCount = vg.getChildCount();
				for(int i =0;i < childCount;i++){
					applyTextSizes(vg.getChildAt(i));
				}
			}
		return;
	}
	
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
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the width, so the text sizes are worked out again.
        refreshTextSizes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.help);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanupView(findViewById(R.id.linearLayout_root));
		return;
	}
	
    public void onKeyBtnMarket(View view) {
    	// If no activity handles the market URI, the exception is caught and the tap has no
    	// effect.
    	try{
			Intent intent = new Intent(Intent.ACTION_VIEW,   
			Uri.parse("market://details?id=com.example.sampleapp2"));   
			startActivityForResult(intent, 0);   
    	}catch(ParseException | ActivityNotFoundException e){
    		
    	}
    	
	}
    
    public void onKeyBtnMarketNoAds(View view) {
    	// Same as onKeyBtnMarket, for the other store page.
    	try{
			Intent intent = new Intent(Intent.ACTION_VIEW,   
			Uri.parse("market://details?id=com.example.sampleapp1"));   
			startActivityForResult(intent, 0);   
    	}catch(ParseException | ActivityNotFoundException e){
    		
    	}
    	
	}
    
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        
        // Help extends Activity rather than BaseActivity, so it repeats the orientation rule here.
        // "1" means portrait, "2" means landscape, and anything else follows the user.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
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
        
        // Sizes are applied again on each resume, since the width may have changed while the
        // screen was away.
        refreshTextSizes();
      
	}    
	    
}
