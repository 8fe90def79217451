/*
 * Shows the stored remittance order text and lets the user either send a remittance reply through
 * the background service or move on to ActivityHistory. The order text is read from shared
 * preferences under REMIT_INFO and also kept in CAllData.m_orderInfo. Sending shows a cancelable
 * progress dialog, which onResume closes once CAllData.m_isLoginLoading is false. Like the other
 * screens, it republishes itself as CAllData.m_activity on create and resume and starts the
 * service if needed.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityRemit extends FragmentActivity {
	int mTab;
	ProgressDialog mLoadingDialog;
	Button mConfirmBtn;
	Button mLaterBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_remit);
		
		Utility.getLastState(savedInstanceState);
		
		CAllData.m_activity = this;
		if(!Utility.isMyServiceRunning())
		{
			Utility.beginService();
		}
		Utility.initImageLoader();
		Utility.initTitlebar(getString(R.string.title_name));
		
		mTab = CAllData.m_tab;
		
		// button
		mConfirmBtn = (Button)findViewById(R.id.confirmBtn);
		mConfirmBtn.setOnClickListener(btnListener);
		mLaterBtn = (Button)findViewById(R.id.laterBtn);
		mLaterBtn.setOnClickListener(btnListener);
		
		
		// load order
		SharedPreferences myPrefs = getSharedPreferences(getString(R.string.setting_name), 0);
		CAllData.m_orderInfo = myPrefs.getString("REMIT_INFO", "");	
		
		// set order
		TextView info = (TextView)findViewById(R.id.info);
        info.setText(CAllData.m_orderInfo);
	}
	
	@Override
	public void onResume()
	{	
		super.onResume();
		CAllData.m_activity = this;
		if(!Utility.isMyServiceRunning())
		{
			Utility.beginService();
		}
		Utility.initImageLoader();	
		Utility.initRadioGroup(mTab);	
		
		// The dialog closes only on a resume that finds the shared loading flag cleared.
		if(mLoadingDialog != null && CAllData.m_isLoginLoading == false)
		{
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
  	{
      super.onSaveInstanceState(outState);
      Utility.saveLastState(outState);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	// Both buttons share one listener, so the clicked view id selects the action.
        	if(v.getId() == R.id.confirmBtn)
        	{
        		EditText editInfo = (EditText)findViewById(R.id.inputInfo);
        		// The reply text must be non-empty; it is passed as typed, without trimming, to
        		// doLoadRemit.
        		if(editInfo.getText().toString().equals(""))
	        	{
	        		Toast.makeText(CAllData.m_activity, "請填寫匯款回覆資料", Toast.LENGTH_SHORT).show();
	        	}
	        	else
	        	{
	        		if(CAllData.m_myService != null)
		        	{
		        		CAllData.m_myService.doLoadRemit(editInfo.getText().toString());
		        	}
		
		        	// Shown even when the service reference is null and nothing was sent.
		        	mLoadingDialog = ProgressDialog.show(ActivityRemit.this, "連結中", "請稍候...", true, true);
	        	}
	        }
        	else if(v.getId() == R.id.laterBtn)
        	{
        		Intent intent = new Intent();
				intent.setClass(CAllData.m_activity, ActivityHistory.class);
				Activity oldActivity = CAllData.m_activity;
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				oldActivity.startActivity(intent);
				// finish removes this screen from the back stack, so Back from the history screen
				// does not return to the remittance form.
				finish();
        	}            
        }
    };
}
