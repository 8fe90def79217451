/*
 * First registration step: it collects an email and a password typed twice, checks them, stores
 * them in the shared CAllData fields and opens ActivityRegister2. onCreate and onResume both point
 * CAllData.m_activity at this screen and start the background service if it is not running,
 * because the click handler shows toasts and starts the next activity through that shared
 * reference. Screen state is restored and saved through Utility.getLastState and
 * Utility.saveLastState.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityRegister extends FragmentActivity {
/**
 * Tab index copied from CAllData.m_tab in onCreate and applied to the radio group again on every
 * resume.
 */
int mTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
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
		Button nextBtn = (Button)findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(btnListener);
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
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Zero animation resources turn off the exit transition, matching the
		// FLAG_ACTIVITY_NO_ANIMATION used when moving forward.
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
        	// next button
	        EditText emailEditText = (EditText)findViewById(R.id.inputEmail);
	        EditText pwEditText = (EditText)findViewById(R.id.inputPw);
	        EditText pw2EditText = (EditText)findViewById(R.id.inputPw2);
	        // Checks run in order and stop at the first failure: email format first, then an exact
	        // match of both password fields, so two empty password fields count as matching.
	        if(!Utility.isEmailValid(emailEditText.getText().toString()))
	        {
	        	Toast.makeText(CAllData.m_activity, "Email 格式不符，請重新輸入", Toast.LENGTH_SHORT).show();
	        }
	        else if(!pwEditText.getText().toString().equals(pw2EditText.getText().toString()))
	        {
	        	Toast.makeText(CAllData.m_activity, "密碼不符，請重新輸入", Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	// Values are stored only after both checks pass; this activity is not finished, so
	        	// Back from the next step returns to this form.
	        	CAllData.m_userEmail = emailEditText.getText().toString();
	        	CAllData.m_userPassword = pwEditText.getText().toString();
	        	
	        	Intent intent = new Intent();
				intent.setClass(CAllData.m_activity, ActivityRegister2.class);
				Activity oldActivity = CAllData.m_activity;
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				oldActivity.startActivity(intent);
	        }
        }
    };
}
