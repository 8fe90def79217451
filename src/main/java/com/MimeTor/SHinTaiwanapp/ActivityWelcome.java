/*
 * Splash screen that shows the store's opening image and, after a fixed delay, replaces itself
 * with the main screen. It registers itself as the shared current activity, starts the background
 * service if needed, and posts one delayed task on mHandler, which onDestroy clears.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ActivityWelcome extends Activity {
	/**
	 * Delay before the main screen starts, in milliseconds (3000 ms).
	 */
	final int SPLASH_DISPLAY_LENGTH = 3000;
	Handler mHandler = new Handler();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
    	Utility.getLastState(savedInstanceState);
        
        CAllData.m_activity = this;
        if (!Utility.isMyServiceRunning())
        	Utility.beginService();
		Utility.initImageLoader();

		// load display image
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.welcome)
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.EXACTLY)
        .resetViewBeforeLoading()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

		ImageView im = (ImageView) findViewById(R.id.img);
		String url = "http://shop-server.example/store_logos/" + CAllData.STORE_ID + "_open_480.jpg";
		ImageLoader.getInstance().displayImage(url, im, options);

        /* New Handler to start the main activity and close this splash screen after some seconds.*/
        mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                        Intent mainIntent = new Intent(ActivityWelcome.this,ActivityMain.class);
                        ActivityWelcome.this.startActivity(mainIntent);
                        // finish removes the splash, so Back from the main screen does not return
                        // to it.
                        ActivityWelcome.this.finish();
                }
        }, SPLASH_DISPLAY_LENGTH);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (Back) cancels the pending start of the main screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.saveLastState(outState);
	}
}
