/*
 * Shows a delivery-method choice and a recipient form, then submits an order through the shared
 * CAllData state. onCreate fills name, address and phone from the stored user fields and wires up
 * three checkboxes and a buy button. updateData rebuilds the checkboxes from the transport table
 * on every resume and every selection. The chosen box is kept in mTransport, which the confirm
 * dialog turns into a transport type before it copies the form into the order fields and starts
 * the order. A progress dialog stays up until a later resume finds the loading flag cleared.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class ActivitySelectTransport extends FragmentActivity {
	/**
	 * Selected method: 0 means none yet, and 1 to 3 match mBox1 to mBox3. The transport table key
	 * is one less, so box 2 maps to key "1".
	 */
	int mTransport = 0;
	int mTab;
	ProgressDialog mLoadingDialog;
	Button mBuyBtn;
	CheckBox mBox1, mBox2, mBox3;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_transport);
    	Utility.getLastState(savedInstanceState);
        
        // Register this screen as the shared current activity; the toasts and the confirm dialog
        // below use it as their context.
        CAllData.m_activity = this;
        if (!Utility.isMyServiceRunning())
        	Utility.beginService();
        Utility.initImageLoader();
        Utility.initTitlebar(getString(R.string.title_name));

    	// Keep the tab from shared state so onResume can restore the radio group to it.
    	mTab = CAllData.m_tab;

    	mBox1 = (CheckBox) findViewById(R.id.box1);
    	mBox2 = (CheckBox) findViewById(R.id.box2);
    	mBox3 = (CheckBox) findViewById(R.id.box3);
    	mBox1.setOnCheckedChangeListener(checkListener);
    	mBox2.setOnCheckedChangeListener(checkListener);
    	mBox3.setOnCheckedChangeListener(checkListener);

    	mBuyBtn = (Button) findViewById(R.id.buyBtn);
    	mBuyBtn.setOnClickListener(btnListener);
        
        EditText nameEditText = (EditText) findViewById(R.id.inputName);
        EditText addressEditText = (EditText) findViewById(R.id.inputAddress);
        EditText phoneEditText = (EditText) findViewById(R.id.inputPhone);

        nameEditText.setText(CAllData.m_userName);
        addressEditText.setText(CAllData.m_userAddress);
        phoneEditText.setText(CAllData.m_userPhone);
    }
    @Override
    public void onResume(){
        super.onResume();
        CAllData.m_activity = this;
        if (!Utility.isMyServiceRunning())
        	Utility.beginService();
        Utility.initImageLoader();
        Utility.initRadioGroup(mTab);

		// hide loading dialog
        if (mLoadingDialog != null)
        	if (!CAllData.m_isLoginLoading)
        		mLoadingDialog.dismiss();
        // Rebuild the boxes on every resume, so the labels and the checked box follow the current
        // transport table and mTransport.
        updateData();
    }
    @Override
	public void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the exit transition.
		overridePendingTransition(0, 0);
	}
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.saveLastState(outState);
	}
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a box becoming checked counts; unchecking, including the clearing done in
			// updateData, leaves mTransport unchanged.
			if (buttonView.isChecked()) {
				if (buttonView.getId() == R.id.box1)
					mTransport = 1;
				else if (buttonView.getId() == R.id.box2)
					mTransport = 2;
				else if (buttonView.getId() == R.id.box3)
					mTransport = 3;
				// updateData then unchecks the other boxes, so the three behave as a single
				// choice.
				updateData();
			}
		}
	};
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        EditText nameEditText = (EditText) findViewById(R.id.inputName);
	        EditText addressEditText = (EditText) findViewById(R.id.inputAddress);
	        EditText phoneEditText = (EditText) findViewById(R.id.inputPhone);
	        // Fields are checked in the order name, address, phone, then method, and only the
	        // first missing one is reported; the dialog opens only when all four are set.
	        if (nameEditText.getText().toString().equals(""))
	        	Toast.makeText(CAllData.m_activity, "請輸入收件人姓名", Toast.LENGTH_SHORT).show();
	        else if (addressEditText.getText().toString().equals(""))
	        	Toast.makeText(CAllData.m_activity, "請輸入收件人地址", Toast.LENGTH_SHORT).show();
	        else if (phoneEditText.getText().toString().equals(""))
	        	Toast.makeText(CAllData.m_activity, "請輸入收件人電話", Toast.LENGTH_SHORT).show();
	        else if (mTransport == 0)
	        	Toast.makeText(CAllData.m_activity, "請選擇運送方式", Toast.LENGTH_SHORT).show();
	        else {
	        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CAllData.m_activity);
	        	dialogBuilder
	        	.setTitle("購物車")
	        	.setMessage("確認送出訂單？")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set order
				        for (int i = 0; i < CAllData.m_numTransport; i++) {
				        	TransportData data = CAllData.m_transportHashMap.get(Integer.toString(mTransport-1));
				        	// Store the type of the chosen entry, under key mTransport - 1, as the
				        	// order's transport.
				        	CAllData.m_orderTransportType = data.type;
				        }
				        EditText nameEditText = (EditText) findViewById(R.id.inputName);
				        EditText addressEditText = (EditText) findViewById(R.id.inputAddress);
				        EditText phoneEditText = (EditText) findViewById(R.id.inputPhone);
				        CAllData.m_orderName = nameEditText.getText().toString();
				        CAllData.m_orderAddress = addressEditText.getText().toString();
				        CAllData.m_orderPhone = phoneEditText.getText().toString();
						// The order fields are written before doLoadOrder, so they are already set
						// when it runs; with no service the call is skipped but the progress
						// dialog still opens.
						if (CAllData.m_myService != null)
							CAllData.m_myService.doLoadOrder();
						// loading dialog
						mLoadingDialog = ProgressDialog.show(ActivitySelectTransport.this, "訂購中", "請稍候...", true, true);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();	
	        }
	    }
	};
	/**
	 * Hides all three boxes, then shows and labels the ones backed by the first m_numTransport
	 * entries, keys "0" upward. Only indexes 0 to 2 with type cod, post or delivery get a box; an
	 * entry at index 3 or with another type stays hidden. For example, entries post then cod show
	 * box 1 with the post label and its cost, and box 2 with the cod label.
	 */
	void updateData() {
        mBox1.setVisibility(View.GONE);
        mBox2.setVisibility(View.GONE);
        mBox3.setVisibility(View.GONE);
        for (int i = 0; i < CAllData.m_numTransport; i++) {
        	TransportData data = CAllData.m_transportHashMap.get(Integer.toString(i));
	        if (data.type.equals("cod")) {
	        	if (i == 0) {
	        		mBox1.setVisibility(View.VISIBLE);
	        		mBox1.setText("貨到付款，運費：" + data.cost + " 元");
	        	}
	        	else if (i == 1) {
	        		mBox2.setVisibility(View.VISIBLE);
	        		mBox2.setText("貨到付款，運費：" + data.cost + " 元");
	        	}
	        	else if (i == 2) {
	        		mBox3.setVisibility(View.VISIBLE);
	        		mBox3.setText("貨到付款，運費：" + data.cost + " 元");
	        	}
	        }
	        else if (data.type.equals("post")) {
	        	if (i == 0) {
	        		mBox1.setVisibility(View.VISIBLE);
	        		mBox1.setText("郵寄，運費：" + data.cost + " 元");
	        	}
	        	else  if (i == 1) {
	        		mBox2.setVisibility(View.VISIBLE);
	        		mBox2.setText("郵寄，運費：" + data.cost + " 元");
	        	}
	        	else  if (i == 2) {
	        		mBox3.setVisibility(View.VISIBLE);
	        		mBox3.setText("郵寄，運費：" + data.cost + " 元");
	        	}
	        }
	        else if (data.type.equals("delivery")) {
	        	if (i == 0) {
	        		mBox1.setVisibility(View.VISIBLE);
	        		mBox1.setText("宅配，運費：" + data.cost + " 元");
	        	}
	        	else  if (i == 1) {
	        		mBox2.setVisibility(View.VISIBLE);
	        		mBox2.setText("宅配，運費：" + data.cost + " 元");
	        	}
	        	else  if (i == 2) {
	        		mBox3.setVisibility(View.VISIBLE);
	        		mBox3.setText("宅配，運費：" + data.cost + " 元");
	        	}
	        }
        }
    	// check
    	mBox1.setChecked(false);
    	mBox2.setChecked(false);
    	mBox3.setChecked(false);
    	switch (mTransport) {
    	case 1:
    		mBox1.setChecked(true);
    		break;
    	case 2:
    		mBox2.setChecked(true);
    		break;
    	case 3:
    		mBox3.setChecked(true);
    		break;
    	}
	}
}
