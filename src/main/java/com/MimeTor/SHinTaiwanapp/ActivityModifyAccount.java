/*
 * Lets the user edit their account details. onResume fills four fields (name, address, phone,
 * nickname) from the shared CAllData user values. On submit, each field must be non-empty; if all
 * are, the values are written back to CAllData and the service is asked to send the change while a
 * progress dialog shows. The dialog is dismissed in a later onResume once
 * CAllData.m_isLoginLoading is false.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityModifyAccount extends FragmentActivity{
	ProgressDialog 		mLoadingDialog;

	int					mTab;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Uses the registration layout; only the submit button's label is changed below.
		setContentView(R.layout.activity_register2);

		Utility.getLastState(savedInstanceState);

		CAllData.m_activity = this;
		if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();
		Utility.initTitlebar(getString(R.string.title_name));

        mTab = CAllData.m_tab;

		Button loginBtn = (Button) findViewById(R.id.regBtn);
		loginBtn.setOnClickListener(btnListener);
		loginBtn.setText("修改資料");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		CAllData.m_activity = this;
		if (Utility.isMyServiceRunning() == false)	Utility.beginService();
		Utility.initImageLoader();
		Utility.initRadioGroup(mTab);

		// The dialog stays up while the shared login-loading flag is still set.
		if (mLoadingDialog != null && CAllData.m_isLoginLoading == false)
		    mLoadingDialog.dismiss();

		// Runs on every resume, so the fields are refilled from CAllData and any unsent text in
		// them is replaced.
		updateData();
	}

	public void onPause()
	{
		super.onPause();

		overridePendingTransition(0, 0);
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);
	    Utility.saveLastState(savedInstanceState);
	}

    void updateData()
	{
		EditText name = (EditText) findViewById(R.id.inputName);
		EditText address = (EditText) findViewById(R.id.inputAddress);
		EditText phone = (EditText) findViewById(R.id.inputPhone);
		EditText nick = (EditText) findViewById(R.id.inputNick);

		name.setText(CAllData.m_userName);
		address.setText(CAllData.m_userAddress);
		phone.setText(CAllData.m_userPhone);
		nick.setText(CAllData.m_userNick);
    }

	private View.OnClickListener btnListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
            EditText nameEditText = (EditText) findViewById(R.id.inputName);
            EditText addressEditText = (EditText) findViewById(R.id.inputAddress);
            EditText phoneEditText = (EditText) findViewById(R.id.inputPhone);
            EditText nickEditText = (EditText) findViewById(R.id.inputNick);
            
    		// The checks run in order (name, address, phone, nickname), and only the first empty
    		// field gets a toast. A field holding only spaces is not empty and passes.
    		if (nameEditText.getText().toString().equals(""))
    			Toast.makeText(CAllData.m_activity, "請輸入您的姓名", Toast.LENGTH_SHORT).show();
    		else	if (addressEditText.getText().toString().equals(""))
    			Toast.makeText(CAllData.m_activity, "請輸入您的地址", Toast.LENGTH_SHORT).show();
    		else	if (phoneEditText.getText().toString().equals(""))
    			Toast.makeText(CAllData.m_activity, "請輸入您的電話", Toast.LENGTH_SHORT).show();
    		else	if (nickEditText.getText().toString().equals(""))
    			Toast.makeText(CAllData.m_activity, "請輸入您的暱稱", Toast.LENGTH_SHORT).show();
    		else
    		{
    			// The shared fields are written first. The request goes out only if the service is
    			// bound, but the dialog shows either way.
    			CAllData.m_userName = nameEditText.getText().toString();
    			CAllData.m_userAddress = addressEditText.getText().toString();
    			CAllData.m_userPhone = phoneEditText.getText().toString();
    			CAllData.m_userNick = nickEditText.getText().toString();
    			
    			if (CAllData.m_myService != null)
    				CAllData.m_myService.doLoadModify();

    			mLoadingDialog = ProgressDialog.show(ActivityModifyAccount.this, "申請中", "請稍候...", true, true);
    		}
	    }
    };
}
