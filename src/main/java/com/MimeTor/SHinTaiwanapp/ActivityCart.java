/*
 * Shows the shared cart as a list through AdapterCart, along with the total, savings and info
 * text, and handles checkout. onResume sets the shared tab to TAB_MAIN, dismisses a leftover
 * loading dialog and calls updateData. updateData refreshes the list and, for an empty cart,
 * writes zero totals, or else asks the service for a price once and shows the totals when they
 * have loaded. The buy button checks the item count and login state before going to
 * ActivitySelectTransport or ActivityLogin.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityCart extends FragmentActivity {
	/**
	 * Progress dialog shown while the cart price is being calculated; onResume dismisses it when
	 * no login is loading.
	 */
	ProgressDialog mLoadingDialog;
	/**
	 * Tab captured at creation for initRadioGroup, separate from CAllData.m_tab, which onResume
	 * changes.
	 */
	int mTab;
	public ListView mListView;
	TextView mAmount, mSave, mInfo;
	Button mBuyBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		// tasks
		Utility.getLastState(savedInstanceState);

		// to avoid context problem
		CAllData.m_activity = this;

		// data
		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

		// base
		Utility.initTitlebar(getString(R.string.title_name));

		// override
		mTab = CAllData.m_tab;

		// action
		mBuyBtn = (Button)findViewById(R.id.buyBtn);
		mBuyBtn.setOnClickListener(this.btnListener);
		
		mAmount = (TextView)findViewById(R.id.amount);
		mSave = (TextView)findViewById(R.id.save);
		mInfo =  (TextView)findViewById(R.id.info);

		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// to avoid context problem
		CAllData.m_activity = this;

		// data
		CAllData.m_tab = CAllData.TAB_MAIN;
		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

		// base
		Utility.initRadioGroup(mTab);

		// action
		if(mLoadingDialog != null && !CAllData.m_isLoginLoading) 
			mLoadingDialog.dismiss();
		
		// updateData runs after any old dialog is dismissed, so a price request made there opens
		// its own new dialog.
		updateData();
	}

	@Override
	public void onPause() {
		super.onPause();

		overridePendingTransition(0, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// tasks
		Utility.saveLastState(outState);
	}

	// user action
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buyBtn) {
				// The count is checked before login, so an empty cart shows the toast even for a
				// guest.
				if(CAllData.m_numCart == 0) {
					Toast.makeText(CAllData.m_activity, "您的購物車是空的", Toast.LENGTH_SHORT).show();
				}
				else if (CAllData.m_isLogin) {
					// go to ActivitySelectTransport
					CAllData.m_tab = CAllData.TAB_5;
					Intent intent = new Intent();
					intent.setClass(CAllData.m_activity, ActivitySelectTransport.class);
					CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
				}
				else {
					// login at ActivityLogin
					Intent intent = new Intent();
					intent.setClass(CAllData.m_activity, ActivityLogin.class);
					Bundle bundle = new Bundle();
					bundle.putString("FINISH_WHEN_DONE", "false");
					// "cart" tells ActivityLogin which screen sent the user to log in.
					bundle.putString("WHICH_ACTIVITY", "cart");
					intent.putExtras(bundle);
					CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
				}
			}
		}
	};

	// user interface
	void initTitlebar(){
	}

	void initListView() {
		// list
		mListView = (ListView)findViewById(R.id.listView);
		// The adapter is created only once, and later refreshes go through notifyDataSetChanged in
		// updateData.
		mListView.setAdapter(new AdapterCart(this));
	}

	void updateData() {
		// The list follows the cart, which changes while this screen is away or on a delete.
		((AdapterCart) mListView.getAdapter()).notifyDataSetChanged();
		if(CAllData.m_numCart == 0){
			// The empty-cart values are also stored in CAllData so they match what is displayed
			// here.
			CAllData.m_cartInfo = "您的購物車是空的，";
			CAllData.m_cartAmount = "0";
			CAllData.m_cartSave = "0";
			
			mAmount.setText(CAllData.m_cartAmount);
			mSave.setText(CAllData.m_cartSave);
			mInfo.setText(CAllData.m_cartInfo);
		}
		else {
			// Requests a price only when none is loaded or loading, so repeated resumes do not
			// queue duplicate requests, and once the service is connected; a later resume asks.
			if(!CAllData.m_isCartPriceLoading && !CAllData.m_isCartPriceLoaded && CAllData.m_myService != null){
				CAllData.m_myService.doLoadPrice();
				
				// show dialog
				mLoadingDialog = ProgressDialog.show(ActivityCart.this, "金額計算中", "請稍候...",
						true, true);
			}
			
			// While the price is still loading, the three text views keep their earlier values
			// until a later resume finds it loaded.
			if(CAllData.m_isCartPriceLoaded){
				mAmount.setText(CAllData.m_cartAmount);
				mSave.setText(CAllData.m_cartSave);
				mInfo.setText(CAllData.m_cartInfo);
			}
		}
	}
}
