/*
 * Final order step: it shows the order id, transport type and costs from CAllData, lets the user
 * pick one of up to two payment methods with check boxes, and asks the background service to
 * submit the choice. Creating the screen empties the shared cart fields. The two boxes act as a
 * single choice: checking one sets mCheckout, and updateData rebuilds visibility and check marks
 * from that value, which unchecks the other box. For cash on delivery no payment choice is shown
 * and the button submits "cod" directly.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

public class ActivitySelectCheckout extends FragmentActivity {
	int mTab;
	ProgressDialog mLoadingDialog;
	CheckBox mBox1;
	CheckBox mBox2;
	Button mNextBtn;
	/**
	 * 0 means nothing chosen; 1 and 2 select entries with keys "0" and "1" of
	 * CAllData.m_checkoutHashMap.
	 */
	int mCheckout = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_checkout);
		
		Utility.getLastState(savedInstanceState);
		
		CAllData.m_activity = this;
		if(!Utility.isMyServiceRunning())
		{
			Utility.beginService();
		}
		Utility.initImageLoader();
		Utility.initTitlebar(getString(R.string.title_name));
		
		
		mTab = CAllData.m_tab;
		
		
		// check
		mBox1 = (CheckBox)findViewById(R.id.box1);
		mBox2 = (CheckBox)findViewById(R.id.box2);
		mBox1.setOnCheckedChangeListener(checkListener);
		mBox2.setOnCheckedChangeListener(checkListener);
		
		// button
		mNextBtn = (Button)findViewById(R.id.nextBtn);
		mNextBtn.setOnClickListener(btnListener);
		
		// textview
		TextView id = (TextView)findViewById(R.id.id);
		TextView transport_type = (TextView)findViewById(R.id.transport_type);
		TextView transport_cost = (TextView)findViewById(R.id.transport_cost);
		TextView total = (TextView)findViewById(R.id.total);	
		id.setText("訂單編號: " + CAllData.m_orderId);
        // Only the three known transport types get a label; any other value leaves transport_type
        // as the layout set it.
        if(CAllData.m_orderTransportType.equals("cod"))
        {
        	transport_type.setText("運送方式: 貨到付款");
        }
        else if(CAllData.m_orderTransportType.equals("post"))
        {
        	transport_type.setText("運送方式: 郵寄");
        }
        else if(CAllData.m_orderTransportType.equals("delivery"))
        {
        	transport_type.setText("運送方式: 宅配");
        }
        
        transport_cost.setText("運費: " + CAllData.m_orderTransportCost + " 元");
        total.setText("總金額(含運費): " + CAllData.m_orderTotalCost + " 元");	
        
        
        // Cart data is cleared as soon as this screen is created, before any payment is submitted.
        CAllData.m_numCart = 0;
	    CAllData.m_cartAmount = "";
	    CAllData.m_cartSave = "";
	    CAllData.m_cartInfo = "";
	    CAllData.m_cartHashMap.clear();
	    
	}
	
	private CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() 
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	// Unchecking is ignored, so the setChecked(false) calls in updateData do not change
        	// mCheckout.
        	if(buttonView.isChecked())
        	{
        		if(buttonView.getId() == R.id.box1)
        		{        			
        			mCheckout = 1;        			
        		}
        		else if(buttonView.getId() == R.id.box2)
        		{
        			mCheckout = 2;        			
        		}
        	
        		updateData();
        	}
        }
    };
    
	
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
		
		if(mLoadingDialog != null && CAllData.m_isLoginLoading == false)
		{
			mLoadingDialog.dismiss();
		}
		
		updateData();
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
        	// Cash on delivery skips the box selection, even if a box was checked.
        	if(CAllData.m_orderTransportType.equals("cod"))
        	{
        		CAllData.m_orderCheckoutType = "cod";
        	}
        	else if(mCheckout == 0)
	        {
	        	Toast.makeText(CAllData.m_activity, "請選擇付款方式", Toast.LENGTH_SHORT).show();
	        	return;
	        }
        	else
        	{        		
	        	// Box n reads entry n-1, the same index updateData used to label it; for example
	        	// mCheckout 2 reads key "1".
	        	CheckoutData checkout = CAllData.m_checkoutHashMap.get(Integer.toString(mCheckout - 1));
		        CAllData.m_orderCheckoutType = checkout.type;
        	}
        	
        	if(CAllData.m_myService != null)
        	{
        		CAllData.m_myService.doLoadCheckout();
        	}

        	// Cancelable dialog; onResume closes it once CAllData.m_isLoginLoading is false.
        	mLoadingDialog = ProgressDialog.show(ActivitySelectCheckout.this, "連結中", "請稍候...", true, true);
        	
        }
    };
    
	
	/**
	 * Rebuilds the payment area from scratch: it hides everything, then for orders that are not
	 * cash on delivery shows the prompt and labels a box for each checkout entry at index 0 or 1
	 * whose type is remit or paypal. Entries after the second, or of other types, get no box. It
	 * runs on every resume and after each new selection.
	 */
	void updateData()
	{		
		mBox1.setVisibility(View.GONE);
		mBox2.setVisibility(View.GONE);
		
		TextView selectText = (TextView)findViewById(R.id.selectText);
		
		selectText.setVisibility(View.GONE);
		
		if(CAllData.m_orderTransportType.equals("cod"))
    	{
        	// nothing
        }
        else
        {
        	selectText.setVisibility(View.VISIBLE);
        	
        	for(int i = 0; i < CAllData.m_numCheckout; i++)
			{
				CheckoutData checkout = CAllData.m_checkoutHashMap.get(Integer.toString(i));

				if(checkout.type.equals("remit"))
				{
					if(i == 0)
					{
						mBox1.setVisibility(View.VISIBLE);
						mBox1.setText("匯款");
					}
					else if(i == 1)
					{
						mBox2.setVisibility(View.VISIBLE);
						mBox2.setText("匯款");
					}
				}
				else if(checkout.type.equals("paypal"))
				{
					if(i == 0)
					{
						mBox1.setVisibility(View.VISIBLE);
						mBox1.setText("信用卡付款，Paypal");
					}
					else if(i == 1)
					{
						mBox2.setVisibility(View.VISIBLE);
						mBox2.setText("信用卡付款，Paypal");
					}
				}	
			}
			
			// Clearing both before checking the chosen one keeps at most one box checked; with
			// mCheckout 0 both stay clear.
			mBox1.setChecked(false);
			mBox2.setChecked(false);
			switch(mCheckout)
			{
				case 1:{
					mBox1.setChecked(true);
				}break;
				
				case 2:{
					mBox2.setChecked(true);
				}break;	
			}
        }
	}
}
