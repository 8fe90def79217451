/*
 * Screen shown after an order, with one button that moves to ActivityHistory and closes this
 * screen and another that returns to ActivityMain. Like the other screens, it makes itself
 * CAllData.m_activity and starts the service on create and on resume.
 */
package com.MimeTor.SHinTaiwanapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

public class ActivityCod extends FragmentActivity {
	Button mHistoryBtn, mOkBtn;
	/**
	 * Tab captured from CAllData.m_tab at creation and reapplied by initRadioGroup on every
	 * resume.
	 */
	int mTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cod);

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
		mHistoryBtn = (Button)findViewById(R.id.historyBtn);
		mHistoryBtn.setOnClickListener(this.btnListener);
		mOkBtn = (Button)findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(this.btnListener);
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
			if (v.getId() == R.id.historyBtn) {
				// go to ActivityHistory
				Intent intent = new Intent();
				intent.setClass(CAllData.m_activity, ActivityHistory.class);
				CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
				// Finishing here means going back from the history screen does not return to this
				// screen.
				CAllData.m_activity.finish();
			}
			else if (v.getId() == R.id.okBtn) {
				// go to ActivityMain
				Intent intent = new Intent();
				intent.setClass(CAllData.m_activity, ActivityMain.class);
				// CLEAR_TOP brings an existing ActivityMain in the task to the front and closes
				// the activities above it, including this one.
				CAllData.m_activity.startActivity(
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		}
	};
}
