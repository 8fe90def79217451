/*
 * Second registration step: it requires name, address, phone and nickname to be non-empty and
 * copies them into CAllData next to the email and password stored by ActivityRegister. It then
 * asks the background service to send the registration and shows a cancelable progress dialog.
 * onResume closes that dialog only when CAllData.m_isLoginLoading is false, so a resume while the
 * flag is still true leaves it open.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityRegister2 extends FragmentActivity {
	int mTab;
	/**
	 * Null until the first accepted submit; the null check in onResume skips dismissing when no
	 * dialog was ever shown.
	 */
	ProgressDialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register2);
		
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
		Button regBtn = (Button)findViewById(R.id.regBtn);
		regBtn.setOnClickListener(btnListener);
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
		
		// Dismissal depends on the shared loading flag rather than on a request made by this
		// screen.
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
        	// register button
        	EditText nameEditText = (EditText)findViewById(R.id.inputName);
        	EditText addressEditText = (EditText)findViewById(R.id.inputAddress);
        	EditText phoneEditText = (EditText)findViewById(R.id.inputPhone);
        	EditText nickEditText = (EditText)findViewById(R.id.inputNick);
        	// Fields are checked in form order and only the first empty one is reported;
        	// whitespace-only input passes because the text is compared with equals and not
        	// trimmed.
        	if(nameEditText.getText().toString().equals(""))
        	{
        		Toast.makeText(CAllData.m_activity, "請輸入您的姓名", Toast.LENGTH_SHORT).show();
        	}
        	else if(addressEditText.getText().toString().equals(""))
        	{
        		Toast.makeText(CAllData.m_activity, "請輸入您的地址", Toast.LENGTH_SHORT).show();
        	}
        	else if(phoneEditText.getText().toString().equals(""))
        	{
        		Toast.makeText(CAllData.m_activity, "請輸入您的電話", Toast.LENGTH_SHORT).show();
        	}
        	else if(nickEditText.getText().toString().equals(""))
        	{
        		Toast.makeText(CAllData.m_activity, "請輸入您的暱稱", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		CAllData.m_userName = nameEditText.getText().toString();
        		CAllData.m_userAddress = addressEditText.getText().toString();
	        	CAllData.m_userPhone = phoneEditText.getText().toString();
	        	CAllData.m_userNick = nickEditText.getText().toString();
	        
	        	// When the service reference is null nothing is sent, but the progress dialog
	        	// below is still shown.
	        	if(CAllData.m_myService != null)
	        	{
	        		CAllData.m_myService.doLoadRegister();
	        	}
	
	        	// The last two arguments make the dialog indeterminate and cancelable, so the user
	        	// can close it with Back.
	        	mLoadingDialog = ProgressDialog.show(ActivityRegister2.this, "申請中", "請稍候...", true, true);
        	}
        }
    };
}
