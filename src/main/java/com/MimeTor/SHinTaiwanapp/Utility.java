/*
 * Shared static helpers for a shop app's screens, all acting on the activity held in
 * CAllData.m_activity, so that field must point at the screen in front before any call. The click
 * listeners, initRadioGroup and initTitlebar wire the bottom tab bar and the title bar, record the
 * chosen tab in CAllData.m_tab and start the next activity; tabs that need a login go through
 * ActivityLogin first. initImageLoader sets up the image loader singleton once, and updateMainList
 * copies the loaded store, item, category and question data from CAllData into ActivityMain's
 * views. The cart and item helpers scan CAllData's hash maps, whose keys are the index strings "0"
 * up to a stored count. The remaining methods check input, read screen metrics, bind the
 * background service and save or check instance state.
 */
package com.MimeTor.SHinTaiwanapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.LoaderStat;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and works through CAllData rather than through the Application instance
 * itself.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Utility  extends Application{
	/**
	 * Display options built by initImageLoader and kept for callers that load images; null until
	 * that method has run once.
	 */
	static DisplayImageOptions m_options;
	
	/**
	 * Each tab button records its tab constant before choosing the target activity, so the next
	 * screen can highlight the right tab.
	 */
	public static View.OnClickListener launchTab = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.radioTab1:
				CAllData.m_tab = CAllData.TAB_1;
				intent.setClass(CAllData.m_activity, ActivityAbout.class);
				break;
			case R.id.radioTab2:
				CAllData.m_tab = CAllData.TAB_2;
				// Without a login the history tab opens ActivityLogin, and the extras name the
				// screen that was wanted ("history" here, "account" for tab 4).
				if(CAllData.m_isLogin){
					intent.setClass(CAllData.m_activity, ActivityHistory.class);
				}else{
					intent.setClass(CAllData.m_activity, ActivityLogin.class);
					Bundle bundle = new Bundle();
					bundle.putString("FINISH_WHEN_DONE", "false");
					bundle.putString("WHICH_ACTIVITY", "history");
					intent.putExtras(bundle); 
				}
				break;
			case R.id.radioTab3:
				CAllData.m_tab = CAllData.TAB_3;
				intent.setClass(CAllData.m_activity, ActivitySearch.class);
				break;
			case R.id.radioTab4:
				CAllData.m_tab = CAllData.TAB_4;
				if(CAllData.m_isLogin){
					intent.setClass(CAllData.m_activity, ActivityAccount.class);
				}else{
					intent.setClass(CAllData.m_activity, ActivityLogin.class);
					Bundle bundle = new Bundle();
					bundle.putString("FINISH_WHEN_DONE", "false");
					bundle.putString("WHICH_ACTIVITY", "account");
					intent.putExtras(bundle); 
				}
				break;
			case R.id.radioTab5:
				CAllData.m_tab = CAllData.TAB_5;
				intent.setClass(CAllData.m_activity, ActivityCart.class);
				break;
			}
			// The tab switch uses no transition animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			CAllData.m_activity.startActivity(intent);
		}
	};
	
	public static View.OnClickListener sendBackKey = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			CAllData.m_activity.onBackPressed();
		}
	};
	
	/**
	 * CLEAR_TOP reuses an ActivityMain already in the task and finishes every activity above it,
	 * instead of stacking a new copy; the item function is selected as the start view.
	 */
	public static View.OnClickListener goHome = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			CAllData.m_tab = CAllData.TAB_MAIN;
			CAllData.m_funcSelection = CAllData.FUNC_ITEM;
			Intent intent = new Intent();
			intent.setClass(CAllData.m_activity, ActivityMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			CAllData.m_activity.startActivity(intent);
		}
	};
	
	/**
	 * Enables JavaScript, turns off zoom and caching, so every load goes to the network, and makes
	 * the view take focus.
	 */
	static void initWebView(WebView webView){
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setFocusable(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  //the scroll bar will overlay the webview
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {});
		webView.requestFocus(View.FOCUS_DOWN);
		// On touch down or up the view asks for focus again if it lost it; returning false lets
		// the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Resets all five tab backgrounds to normal, then switches only the one that matches tab to
	 * its highlighted image; a value matching none of TAB_1 to TAB_5 leaves every tab plain. The
	 * current layout must contain all five buttons, otherwise findViewById gives null and the
	 * calls fail.
	 */
	public static void initRadioGroup(int tab){
		Button btn1 = (Button)CAllData.m_activity.findViewById(R.id.radioTab1);
		Button btn2 = (Button)CAllData.m_activity.findViewById(R.id.radioTab2);
		Button btn3 = (Button)CAllData.m_activity.findViewById(R.id.radioTab3);
		Button btn4 = (Button)CAllData.m_activity.findViewById(R.id.radioTab4);
		Button btn5 = (Button)CAllData.m_activity.findViewById(R.id.radioTab5);
		
		btn1.setBackgroundResource(R.drawable.button_1);
		btn2.setBackgroundResource(R.drawable.button_2);
		btn3.setBackgroundResource(R.drawable.button_3);
		btn4.setBackgroundResource(R.drawable.button_4);
		btn5.setBackgroundResource(R.drawable.button_5);
		
		if(tab == CAllData.TAB_1){
			btn1.setBackgroundResource(R.drawable.button_1_over);
		}else if(tab == CAllData.TAB_2){
			btn2.setBackgroundResource(R.drawable.button_2_over);
		}else if(tab == CAllData.TAB_3){
			btn3.setBackgroundResource(R.drawable.button_3_over);
		}else if(tab == CAllData.TAB_4){
			btn4.setBackgroundResource(R.drawable.button_4_over);
		}else if(tab == CAllData.TAB_5){
			btn5.setBackgroundResource(R.drawable.button_5_over);
		}
		
		btn1.setOnClickListener(launchTab);
		btn2.setOnClickListener(launchTab);
		btn3.setOnClickListener(launchTab);
		btn4.setOnClickListener(launchTab);
		btn5.setOnClickListener(launchTab);
	}
	
	public static void initImageLoader(){
		// The flag makes later calls do nothing, so the singleton loader is configured only once
		// per process.
		if(!CAllData.m_imageLoaderInitialized){
			// Images are cached in memory and on disk, scaled exactly to the target view, faded in
			// over 1000 ms and decoded as RGB_565 at 2 bytes per pixel.
			m_options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(1000))
			.resetViewBeforeLoading()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			// Bitmaps kept in memory are limited to 480 by 480 pixels and 20 * 1024 * 1024 =
			// 20,971,520 bytes in all, only one size per image is kept, and images load on a
			// single thread.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CAllData.m_activity.getApplicationContext())
			.memoryCacheExtraOptions(480, 480)
			.memoryCache(new LRULimitedMemoryCache(20 * 1024 * 1024))
			.denyCacheImageMultipleSizesInMemory()
			.threadPoolSize(1)
			.discCache(new LimitedAgeDiscCache(CAllData.m_activity.getCacheDir(), 3600))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator() {
				// strips everything up to the last '/' so the file name is kept as the cache name
				@Override public String generate(String imageUri) {
					Pattern pattern = Pattern.compile (".*/[.&&[^/]]*", Pattern.CASE_INSENSITIVE);
					return pattern.matcher(imageUri).replaceAll("");
				} 
			})
			.build(); 
			
			// The flag is set only after init and the LoaderStat task have been started.
			ImageLoader.getInstance().init(config);
			new LoaderStat().execute(CAllData.m_activity);
			CAllData.m_imageLoaderInitialized = true;
		}
	}
	
	/**
	 * The current activity must be an ActivityMain, since every step casts to it.
	 */
	@SuppressWarnings("deprecation")
	public static void updateMainList(boolean includeList){
		if(includeList){
			// Adapters are wrapped in HeaderViewListAdapter, so the grid or list adapter is
			// unwrapped before it is told the data changed; the view is hidden during the refresh
			// and shown again only if mSelection picks it, 0 for the grid.
			if(((ActivityMain)CAllData.m_activity).mGridView != null){
				if(((ActivityMain)CAllData.m_activity).mGridView.getAdapter() != null){
					((ActivityMain)CAllData.m_activity).mGridView.setVisibility(View.GONE);
					((AdapterGrid)((HeaderViewListAdapter)(((ActivityMain)CAllData.m_activity).mGridView.getAdapter())).getWrappedAdapter()).notifyDataSetChanged();
					if(((ActivityMain)CAllData.m_activity).mSelection == 0){
						((ActivityMain)CAllData.m_activity).mGridView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(((ActivityMain)CAllData.m_activity).mListView != null){
				if(((ActivityMain)CAllData.m_activity).mListView.getAdapter() != null){
					((ActivityMain)CAllData.m_activity).mListView.setVisibility(View.GONE);
					((AdapterList)((HeaderViewListAdapter)(((ActivityMain)CAllData.m_activity).mListView.getAdapter())).getWrappedAdapter()).notifyDataSetChanged();
					// A selection of 1 shows the list; any other value leaves it hidden.
					if(((ActivityMain)CAllData.m_activity).mSelection == 1){
						((ActivityMain)CAllData.m_activity).mListView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		
		if(((ActivityMain)CAllData.m_activity).mRefreshBtn != null){
			// Only once all five loads (store, items, features, categories, questions) have
			// finished is refreshing cleared, the refresh button shown and the loading dialog
			// closed.
			if(!CAllData.m_isStoreLoading && !CAllData.m_isItemLoading && !CAllData.m_isFeatureLoading && !CAllData.m_isCatesLoading && !CAllData.m_isQuestionsLoading){
				CAllData.m_isRefreshing = false;
				((ActivityMain)CAllData.m_activity).mRefreshBtn.setVisibility(View.VISIBLE);
				if(((ActivityMain)CAllData.m_activity).mLoadingDialog != null){
					((ActivityMain)CAllData.m_activity).mLoadingDialog.dismiss();
				}
			}
		}
		
		if(((ActivityMain)CAllData.m_activity).mMarquee != null){
			// The news text is repeated twice, each copy followed by ten ideographic spaces
			// (U+3000); the marquee hides when the store is not loaded or news_on is anything but
			// "Y".
			if(CAllData.m_isStoreLoaded && CAllData.m_store.news_on.equals("Y")){
				((ActivityMain)CAllData.m_activity).mMarquee.setText(CAllData.m_store.news+"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"+CAllData.m_store.news+"\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
				((ActivityMain)CAllData.m_activity).mMarquee.setVisibility(View.VISIBLE);
			}else{
				((ActivityMain)CAllData.m_activity).mMarquee.setVisibility(View.GONE);
			}
		}
		
		// Each remaining label is written only if the layout has it; the store name and the counts
		// are read from CAllData as they stand.
		if(((ActivityMain)CAllData.m_activity).mStoreName != null)((ActivityMain)CAllData.m_activity).mStoreName.setText(CAllData.m_store.name);

		if(((ActivityMain)CAllData.m_activity).mFuncItemName != null)((ActivityMain)CAllData.m_activity).mFuncItemName.setText("商品總覽\n\n"+Integer.toString(CAllData.m_numItem));

		if(((ActivityMain)CAllData.m_activity).mCateNum != null)((ActivityMain)CAllData.m_activity).mCateNum.setText(Integer.toString(CAllData.m_numCates));

		if(((ActivityMain)CAllData.m_activity).mFuncQuestionsName != null)((ActivityMain)CAllData.m_activity).mFuncQuestionsName.setText("問與答\n\n"+Integer.toString(CAllData.m_numQuestions));

		if(((ActivityMain)CAllData.m_activity).mFeatureNum != null)((ActivityMain)CAllData.m_activity).mFeatureNum.setText(Integer.toString(CAllData.m_numFeature));
	}
	
	/**
	 * Builds a JSON array string by hand from cart slots "0" to m_numCart - 1, skipping any with a
	 * quantity of zero or less, and adds a comma only before the second and later entries. Every
	 * value, the amount included, is written as a quoted string; with two slots of quantities 0
	 * and 2 the result holds one object, and with no kept items it is "[]". Each index key must be
	 * present in the map.
	 */
	public static String cartToJson(){
		int cnt = 0;
		String json = "[";
		for(int i=0; i<CAllData.m_numCart; i++){
			CartData item = CAllData.m_cartHashMap.get(Integer.toString(i));
			if(item.quant > 0){
				if(cnt > 0){
					json += ",";
				}
				json +=	"{"+
				"\"id\":\""+item.id+"\", "+
				"\"size\":\""+item.size+"\", "+
				"\"color\":\""+item.color+"\", "+
				"\"amount\":\""+item.quant+"\""+
				"}";
				cnt++;
			}
		}
		json += "]";
		return json;
	}
	
	/**
	 * Returns the index of the first item whose id matches, or -1 when none does or m_numItem is
	 * zero.
	 */
	public static int getItemPosByID(String id){
		int pos = -1;
		for(int i=0; i<CAllData.m_numItem; i++){
			ItemData item = CAllData.m_itemHashMap.get(Integer.toString(i));
			if(item.id.equals(id)){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Counts items whose cateId matches; every key from "0" to m_numItem - 1 must exist.
	 */
	public static int getNumItemInCateByID(String id){
		int num = 0;
		for(int i=0; i<CAllData.m_numItem; i++){
			ItemData item = CAllData.m_itemHashMap.get(Integer.toString(i));
			if(item.cateId.equals(id)){
				num++;
			}
		}
		return num;
	}
	
	/**
	 * The current layout must contain backBtn, homeBtn and title; back behaves like the system
	 * back key and home goes to ActivityMain.
	 */
	public static void initTitlebar(String titleStr){
		Button backBtn = (Button)CAllData.m_activity.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(sendBackKey);
		Button homeBtn = (Button)CAllData.m_activity.findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(goHome);
		TextView title = (TextView)CAllData.m_activity.findViewById(R.id.title);
		title.setText(titleStr);
	}
	
	/**
	 * Returns RESULT_OK with an empty intent; calling overridePendingTransition(0, 0) right after
	 * finish turns off the closing animation.
	 */
	@SuppressWarnings("deprecation")
	public static void finishWithoutAnimation(){
		Intent resultIntent = new Intent();    
		CAllData.m_activity.setResult(Activity.RESULT_OK, resultIntent);
		CAllData.m_activity.finish();
		CAllData.m_activity.overridePendingTransition(0, 0);
	}
	
	public static boolean isEmailValid(String email){
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Accepts 6 to 12 ASCII letters or digits only; "abc12" fails at five characters, "abc123"
	 * passes, and any symbol fails.
	 */
	public static boolean isPWValid(String PW){
		boolean isValid = false;
		String expression = "^[a-zA-Z0-9]{6,12}$";
		CharSequence inputStr = PW;
		Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Width in pixels of the default display, as reported for the current activity's window
	 * manager.
	 */
	public static int getScreenX(){
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenY(){
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Density is the scale from dp to pixels, for example 2.0 on a 320 dpi screen.
	 */
	public static float getScreenDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		CAllData.m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	/**
	 * Binding through the application context ties the binding to the app rather than to the
	 * current activity. The connection is kept in CAllData for later unbinding, and m_myService
	 * stays null until the asynchronous onServiceConnected callback runs.
	 */
	public static void beginService(){
		CAllData.m_serviceConnection = new ServiceConnection(){
			public void onServiceConnected(ComponentName className, IBinder ibinder){
				// The cast to MimeTorService.MyBinder holds only for a binder returned from the
				// same process.
				CAllData.m_myService = ((MimeTorService.MyBinder)(ibinder)).getService();
				Log.i("Utility", "onServiceConnected");
			}
			
			public void onServiceDisconnected(ComponentName className){
				CAllData.m_myService = null;
				Log.i("Utility", "onServiceDisconnected");
			}
		};
		
		Intent intent = new Intent(CAllData.m_activity.getApplicationContext(), MimeTorService.class);
		CAllData.m_activity.getApplicationContext().bindService(intent, CAllData.m_serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public static boolean isMyServiceRunning(){
		ActivityManager manager = (ActivityManager) CAllData.m_activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no limit on the list, and a service counts as running when its
		// class name equals MimeTorService's.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MimeTorService.class.getName().equals(service.service.getClassName())) {
				Log.i("Utility", "Service is running");
				return true;
			}
		}
		Log.i("Utility", "Service is NOT running");
		return false;
	}
	
	/**
	 * Only checks and logs whether a saved CAllData parcel is present under the key that
	 * saveLastState uses; nothing is copied back here, and a null or empty bundle logs nothing.
	 */
	public static void getLastState(Bundle savedInstanceState){
		if(savedInstanceState != null && !savedInstanceState.isEmpty()){
			if(savedInstanceState.getParcelable("GOODPHOTO_LAST_STATE")==null){
				Log.e("Utility", "unable to restore last state");
			}else{
				Log.i("Utility", "last state restored, ("+CAllData.m_numItem+" items)");
			}
		}
	}
	
	public static void saveLastState(Bundle savedInstanceState){
		// The bundle must not be null; CAllData's single instance is stored under the same key
		// that getLastState looks for.
		savedInstanceState.putParcelable("GOODPHOTO_LAST_STATE", CAllData.getInstance());
		Log.i("Utility", "last state saved, ("+CAllData.m_numItem+" items)");
	}
	
}
