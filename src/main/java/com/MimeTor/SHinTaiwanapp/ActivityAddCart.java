/*
 * Lets the user choose size, color and quantity for one item and add it to the shared cart.
 * onCreate finds the item from the "ID" extra through Utility.getItemPosByID and
 * CAllData.m_itemHashMap. It preselects the first size and color and fills two spinners whose
 * listeners track the current choice. The add button parses and checks the quantity, stores a
 * CartData under the next index key, updates the cart count, and clears the cart price flags so
 * ActivityCart works out the price again.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityAddCart extends FragmentActivity {
	/**
	 * Item id from the "ID" extra, and mPos is its position, used as a string key into
	 * CAllData.m_itemHashMap both here and when the item is added.
	 */
	String mID;
	int mPos;
	/**
	 * Current size and color choices, left as "" when the item has no options of that kind.
	 */
	String mSize;
	String mColor;
	int mQuant;
	int mTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cart);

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
		// The starting intent must carry extras that include "ID".
		mID = getIntent().getExtras().getString("ID");
		mPos = Utility.getItemPosByID(mID);
		
		// data
		ItemData item = CAllData.m_itemHashMap.get(Integer.toString(mPos));
		
		// default
		mSize = "";
		mColor = "";
		// The counts are strings parsed as integers: "0" leaves mSize empty, while "3" preselects
		// item.size.get(0), which matches spinner position 0.
		if(Integer.valueOf(item.size_cnt) > 0) mSize = item.size.get(0);
		if(Integer.valueOf(item.color_cnt) > 0) mColor = item.color.get(0);
		// Default quantity, which the add button replaces with the parsed input.
		mQuant = 1;

		// action
		TextView name = (TextView)findViewById(R.id.name);
		TextView price = (TextView)findViewById(R.id.price);
		
		Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
		Button addBtn = (Button)findViewById(R.id.addBtn);
		
		Spinner spinnerSize = (Spinner)findViewById(R.id.spinnerSize);
		Spinner spinnerColor = (Spinner)findViewById(R.id.spinnerColor);
		EditText inputQuant = (EditText)findViewById(R.id.inputQuant);

		name.setText(item.name);
		price.setText(String.valueOf(item.price) + "元");
		
		cancelBtn.setOnClickListener(this.btnListener);
		addBtn.setOnClickListener(this.btnListener);
		
		// The phone keypad suits numeric entry but can still produce characters such as '+', which
		// the parse on add turns into a rejected quantity.
		inputQuant.setRawInputType(InputType.TYPE_CLASS_PHONE);
		
		ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(
			CAllData.m_activity, android.R.layout.simple_spinner_item, item.size);
		adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSize.setAdapter(adapterSize);
		spinnerSize.setSelection(0);
		spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
				// The chosen text is read from the spinner itself rather than by position, so
				// mSize always holds the displayed value.
				mSize = parent.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> adapterColor = new ArrayAdapter<String>(
			CAllData.m_activity, android.R.layout.simple_spinner_item, item.color);
		adapterColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerColor.setAdapter(adapterColor);
		spinnerColor.setSelection(0);
		spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mColor = parent.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// to avoid context problem
		CAllData.m_activity = this;

		// data
		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

		// base
		Utility.initRadioGroup(mTab);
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
			if (v.getId() == R.id.cancelBtn) {
				// go back
				finish();
			}
			else if (v.getId() == R.id.addBtn) {
				EditText inputQuant = (EditText)findViewById(R.id.inputQuant);
				try {
					// Integer.valueOf throws on "" or "abc", and the catch below maps that to 0.
					mQuant = Integer.valueOf(inputQuant.getText().toString());
				}
				catch (NumberFormatException e) {
					// not a number: rejected below like an out-of-range quantity
					mQuant = 0;
				}
				
				// Only 1 to 100 is accepted: input "3" adds three, while "0", "150" or unparsable
				// text shows the range toast and adds nothing.
				if(mQuant >= 1 && mQuant <= 100) {
					// data
					CartData cart = new CartData();
					
					cart.id = CAllData.m_itemHashMap.get(Integer.toString(mPos)).id;
					cart.size = mSize;
					cart.color = mColor;
					cart.quant = mQuant;
					
					// The key is the cart's current size as a string, so a cart holding keys "0"
					// and "1" stores the new entry under "2".
					CAllData.m_cartHashMap.put(Integer.toString(CAllData.m_cartHashMap.size()), cart);
					CAllData.m_numCart = CAllData.m_cartHashMap.size();
					
					// With both price flags false, the next ActivityCart.updateData requests a new
					// price for the changed cart.
					CAllData.m_isCartPriceLoading = false;
					CAllData.m_isCartPriceLoaded = false;
	
					// dialog
					AlertDialog.Builder alert = new AlertDialog.Builder(CAllData.m_activity);
					alert.setTitle("已加入購物車");
					alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// go back
							finish();
						}
					}).show();
				}
				else {
					Toast.makeText(CAllData.m_activity, "可購買數量為 1 到 100", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
