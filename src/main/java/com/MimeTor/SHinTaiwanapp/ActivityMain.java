/*
 * Runs the store's main screen: a header row with the logo and four function buttons, over a grid
 * view and a list view that show one of them at a time. The header buttons set the shared
 * CAllData.m_funcSelection, and Utility.updateMainList(true) then redraws the lists. Taps on a row
 * become a flat index that onItemClicked sends to a detail screen, a question screen, or a
 * drill-down into a category. The refresh button clears the shared counts and asks the service for
 * six reloads. onResume reads the shared loading flags to decide whether the loading dialog and
 * the refresh button show.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ActivityMain extends FragmentActivity {
	/**
	 * At most one dialog is kept here; onResume dismisses it before showing a new one, and a
	 * refresh tap creates a new one.
	 */
	ProgressDialog 	mLoadingDialog;

	/**
	 * Copied from CAllData.m_tab; onResume sets it to TAB_MAIN before handing it to
	 * initRadioGroup.
	 */
	int				mTab;

	public ListView	mListView;
	public ListView	mGridView;
	View			mHeaderView;
	Button			mGridBtn;
	Button			mListBtn;
	Button			mRefreshBtn;
	TextView		mMarquee;
	/**
	 * The x of the latest touch on the grid, written by the touch listener before the item click
	 * fires and read to pick the column.
	 */
	int				mTouchX;

	TextView		mStoreName;
	Button			mFuncItemName;
	Button			mFuncCatesName;
	Button			mFuncQuestionsName;
	Button			mFuncFeatureName;
	TextView		mCateNum;
	TextView		mFeatureNum;

	/**
	 * Kept in step with which view is visible, so btnListener can skip a toggle to the mode
	 * already showing.
	 */
	int				mSelection;	//0:grid 1:list


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_main);

		// Shared state is restored from the bundle before CAllData values such as m_tab are read
		// below.
		Utility.getLastState(savedInstanceState);

		// Other code starts activities through CAllData.m_activity (the logo and question branches
		// here), so it must point at this screen.
		CAllData.m_activity = this;
		if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();

        mTab = CAllData.m_tab;

		mGridBtn = (Button) findViewById(R.id.gridBtn);
		mGridBtn.setOnClickListener(btnListener);
		mListBtn = (Button) findViewById(R.id.listBtn);
		mListBtn.setOnClickListener(btnListener);
		mRefreshBtn = (Button) findViewById(R.id.refreshBtn);
		mRefreshBtn.setOnClickListener(btnListener);

		mMarquee = (TextView) findViewById(R.id.marquee);
		mMarquee.setSelected(true);

		// Both views add mHeaderView as their header, so it has to be inflated before initGridView
		// and initListView run.
		initHeaderView();
        initGridView();
        initListView();

		// Starts in grid mode, the same state that showGrid sets.
		mGridBtn.setBackgroundResource(R.drawable.pic_mode_over);
		mListBtn.setBackgroundResource(R.drawable.list_mode);
		mGridView.setVisibility(View.VISIBLE);
	    mListView.setVisibility(View.GONE);
        mSelection = 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Other activities overwrite CAllData.m_activity in their own onCreate and onResume, so it
		// is set again each time this screen comes back.
		CAllData.m_activity = this;
        CAllData.m_tab = CAllData.TAB_MAIN;
        mTab = CAllData.m_tab;

        if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();
		Utility.initRadioGroup(mTab);

		Utility.updateMainList(true);
		// While any load is still running, the refresh button stays hidden and a cancelable dialog
		// replaces any earlier one. Otherwise the button is restored and an earlier dialog is closed.
		if (CAllData.m_isStoreLoading || CAllData.m_isItemLoading || CAllData.m_isFeatureLoading || CAllData.m_isCatesLoading || CAllData.m_isQuestionsLoading)
		{
			mRefreshBtn.setVisibility(View.GONE);
			if (mLoadingDialog != null)
				mLoadingDialog.dismiss();
			mLoadingDialog = ProgressDialog.show(ActivityMain.this, "載入中", "請稍候...", true, true);
		}
		else
		{
		    mRefreshBtn.setVisibility(View.VISIBLE);
		    if (mLoadingDialog != null)
				mLoadingDialog.dismiss();
		}
	}

	public void onPause() {
		super.onPause();

		// Turns off the transition animation, matching the FLAG_ACTIVITY_NO_ANIMATION starts used
		// elsewhere.
		overridePendingTransition(0, 0);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Writes the shared CAllData state that getLastState reads back in onCreate.
	    Utility.saveLastState(savedInstanceState);
	}

    void initGridView()
    {
        mGridView = (ListView) findViewById(R.id.gridView);
        mGridView.addHeaderView(mHeaderView);
        mGridView.setAdapter(new AdapterGrid(this));
        // Returns false, so the touch still reaches the list and the item click still fires; the
        // listener only records the x position.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent mEvent) {
				mTouchX = (int) mEvent.getX();
				
				return false;
			}
		});
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position 0 is the header, so row r covers flat indices (r-1)*4 to (r-1)*4+3.
				// With a screen 1080 wide, the bounds are 270, 540 and 810, so a touch at x=600 on
				// position 3 gives p2 = 2*4+2 = 10. A header tap gives a negative p2, which
				// onItemClicked rejects.
				int p2;
				
				// each row holds four cells; pick the column from the touch position
				if (mTouchX < (Utility.getScreenX() / 4))
					p2 = (position-1)*4;
				else	if (mTouchX < (Utility.getScreenX() * 2 / 4))
					p2 = (position-1)*4+1;
				else	if (mTouchX < (Utility.getScreenX() * 3 / 4))
					p2 = (position-1)*4+2;
				else
					p2 = (position-1)*4+3;
					
				onItemClicked(p2);
			}
        });
    }

    void initListView()
    {
        mListView = (ListView) findViewById(R.id.listView);
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(new AdapterList(this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Subtracting one removes the header row; a header tap gives -1, which
				// onItemClicked rejects.
				onItemClicked(position-1);
			}
        });
    }

    /**
     * p is a flat index into the map for the current mode. Maps are keyed by the index as a
     * decimal string; an index outside the current list (the header row, an empty cell of the
     * last grid row) opens nothing.
     */
    void onItemClicked(int p)
    {
    	// The adapter's count includes the header row, so with 11 rows and one header the valid p
    	// runs from 0 to 9.
    	if (p < 0 || p >= mListView.getAdapter().getCount() - mListView.getHeaderViewsCount())
    		return;
		if (CAllData.m_funcSelection == CAllData.FUNC_ITEM)
		{
			Intent intent = new Intent(ActivityMain.this, ActivityDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", CAllData.m_itemHashMap.get(Integer.toString(p)).id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else	if (CAllData.m_funcSelection == CAllData.FUNC_CATE)
		{
			// A category tap opens no screen. It switches to FUNC_ITEM_IN_CATE, stores the
			// category id and redraws, so the next tap takes the last branch below.
			CAllData.m_funcSelection = CAllData.FUNC_ITEM_IN_CATE;
			CAllData.m_cateSelection = CAllData.m_catesHashMap.get(Integer.toString(p)).id;
			Utility.updateMainList(true);
		}	
    	else	if (CAllData.m_funcSelection == CAllData.FUNC_FEATURE)
    	{
			Intent intent = new Intent(ActivityMain.this, ActivityDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", CAllData.m_featureHashMap.get(Integer.toString(p)).id);
			intent.putExtras(bundle);
			startActivity(intent);
    	}
    	else	if (CAllData.m_funcSelection == CAllData.FUNC_QUESTION)
    	{
			Intent intent = new Intent(ActivityMain.this, ActivityQuestion.class);
			Bundle bundle = new Bundle();
			bundle.putString("ID", CAllData.m_questionsHashMap.get(Integer.toString(p)).id);
			intent.putExtras(bundle);
			CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)); 
    	}
    	else	if (CAllData.m_funcSelection == CAllData.FUNC_ITEM_IN_CATE)
    	{
    		// Here p counts only the items in the chosen category, so all m_numItem items are
    		// walked in order, counting matches. With cateIds A,B,A,A,B and category A, p=2
    		// matches at i=0, 2 and 3, so item 3 opens. The loop runs on after the match, but cnt
    		// equals p only once.
    		int cnt = 0;
    		
			for (int i = 0; i < CAllData.m_numItem; i++)
			{
				ItemData item = CAllData.m_itemHashMap.get(Integer.toString(i));

				if (item.cateId.equals(CAllData.m_cateSelection))
				{
					if (cnt == p)
					{
		    			Intent intent = new Intent(ActivityMain.this, ActivityDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("ID", CAllData.m_itemHashMap.get(Integer.toString(i)).id);
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}
					
					cnt++;
				}
			}	
    	}		

    }

    void initHeaderView()
	{
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, because the view is attached later as a list header.
		mHeaderView = mInflater.inflate(R.layout.list_header, null);

		ImageView logo = (ImageView) mHeaderView.findViewById(R.id.logo);
		Button itemBtn = (Button) mHeaderView.findViewById(R.id.itemBtn);
		Button cateBtn = (Button) mHeaderView.findViewById(R.id.cateBtn);
		Button featureBtn = (Button) mHeaderView.findViewById(R.id.featureBtn);
		Button questionBtn = (Button) mHeaderView.findViewById(R.id.questionBtn);

		logo.setOnClickListener(btnListener);
		itemBtn.setOnClickListener(btnListener);
		cateBtn.setOnClickListener(btnListener);
		featureBtn.setOnClickListener(btnListener);
		questionBtn.setOnClickListener(btnListener);
		
		mStoreName = (TextView) mHeaderView.findViewById(R.id.name);
		// These fields hold the same buttons as itemBtn and the others above; they are kept so
		// their labels can be changed later.
		mFuncItemName = (Button) mHeaderView.findViewById(R.id.itemBtn);
		mFuncCatesName = (Button) mHeaderView.findViewById(R.id.cateBtn);
		mFuncQuestionsName = (Button) mHeaderView.findViewById(R.id.questionBtn);
		mFuncFeatureName = (Button) mHeaderView.findViewById(R.id.featureBtn);
		mCateNum = (TextView) mHeaderView.findViewById(R.id.cateNum);
		mFeatureNum = (TextView) mHeaderView.findViewById(R.id.featureNum);
		
		// An empty URI shows the bundled logo. Decoding uses power-of-two downsampling and
		// RGB_565, which takes two bytes per pixel instead of four for ARGB_8888, and results are
		// cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri( R.drawable.logo)
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.resetViewBeforeLoading()
		.bitmapConfig( Bitmap.Config.RGB_565 )
		.build();

		// The logo address is built from CAllData.STORE_ID.
		String url = "http://storehost.example/store_logos/" + CAllData.STORE_ID + "_store_480.jpg";
		ImageLoader.getInstance().displayImage(url, logo, options);
	}
    
    void initTitlebar()
    {
    }
    	    	
    void showGrid()
    {
		mGridBtn.setBackgroundResource(R.drawable.pic_mode_over);
		mListBtn.setBackgroundResource(R.drawable.list_mode);
		mGridView.setVisibility(View.VISIBLE);
	    mListView.setVisibility(View.GONE);
        mSelection = 0;
	}

    void showList()
    {
		mGridBtn.setBackgroundResource(R.drawable.pic_mode);
		mListBtn.setBackgroundResource(R.drawable.list_mode_over);
		mGridView.setVisibility(View.GONE);
	    mListView.setVisibility(View.VISIBLE);
        mSelection = 1;
	}
	
	/**
	 * One listener serves the toolbar buttons and the header buttons and branches on the view id.
	 * The grid/list toggle and the function choice are tested separately, so a single tap is
	 * matched against both groups.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// Toggles only when the other mode is showing, so a second tap on the active mode does
			// nothing.
			if (v.getId() == R.id.gridBtn && mSelection == 1)
		    	showGrid();
		    else	if (v.getId() == R.id.listBtn && mSelection == 0)
		    	showList();
			
			if (v.getId() == R.id.itemBtn)
				CAllData.m_funcSelection = CAllData.FUNC_ITEM;
			else	if (v.getId() == R.id.cateBtn)
			{
				// Categories always switch to list mode.
				CAllData.m_funcSelection = CAllData.FUNC_CATE;
		    	showList();
			}
			else	if (v.getId() == R.id.featureBtn)
				CAllData.m_funcSelection = CAllData.FUNC_FEATURE;
			else	if (v.getId() == R.id.questionBtn)
				CAllData.m_funcSelection = CAllData.FUNC_QUESTION;
		    else	if (v.getId() == R.id.logo)
	        {
	        	// The tab is set to TAB_1 before ActivityAbout opens.
	        	CAllData.m_tab = CAllData.TAB_1;
	   		   	Intent intent = new Intent();
	   		   	intent.setClass(CAllData.m_activity, ActivityAbout.class);
	   		   	CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	        }

		   	// Runs for every tap, including the grid/list toggles and the refresh, so the list is
		   	// redrawn from the current shared selection.
		   	Utility.updateMainList(true);

	    	// A refresh needs the service, which connects shortly after the app starts.
	    	if (v.getId() == R.id.refreshBtn && CAllData.m_myService != null)
	    	{
	    		// All five counts are zeroed and m_isRefreshing is set before the six load
	    		// requests go to the service, one after another.
	    		CAllData.m_numItem = 0;
	    		CAllData.m_numFeature = 0;
	    		CAllData.m_numCates = 0;
	    		CAllData.m_numQuestions = 0;
	    		CAllData.m_numTransport = 0;

	    		CAllData.m_isRefreshing = true;
	    		
	    		CAllData.m_myService.doLoadStore();
				CAllData.m_myService.doLoadItem();
				CAllData.m_myService.doLoadFeature();
				CAllData.m_myService.doLoadCates();
				CAllData.m_myService.doLoadQuestions();
				CAllData.m_myService.doLoadTransport();
				
				// The refresh button hides itself; onResume shows it again only once no loading
				// flag is set.
				v.setVisibility(View.GONE);
				mLoadingDialog = ProgressDialog.show(ActivityMain.this, "載入中", "請稍候...", true, true);
	    	}
	    }
    };
}
