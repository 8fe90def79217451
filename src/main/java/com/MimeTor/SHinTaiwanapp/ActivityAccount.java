/*
 * Shows the signed-in user's profile from the shared CAllData fields and offers logout and profile
 * editing. Each create and resume makes this activity CAllData.m_activity and starts the
 * background service if it is not running. onResume calls updateData, which asks the service for
 * the user when nothing is loaded, shows a progress dialog while loading, and copies the stored
 * user fields into the text views. Logout clears the login flags and user fields first, then shows
 * a dialog whose button opens ActivityLogin and closes this screen.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityAccount extends FragmentActivity {
	/**
	 * Cancelable progress dialog that updateData shows while the user profile is being loaded or
	 * requested.
	 */
	ProgressDialog mLoadingDialog;
	/**
	 * Tab index copied from CAllData.m_tab at creation and passed to Utility.initRadioGroup on
	 * every resume, so this screen keeps the tab it was opened under even if the shared value
	 * changes later.
	 */
	int mTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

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
		Button logoutBtn = (Button) findViewById(R.id.logoutBtn);
		Button modifyBtn = (Button) findViewById(R.id.modifyBtn);
		// Both buttons share one listener, which branches on the clicked view's id.
		logoutBtn.setOnClickListener(this.btnListener);
		modifyBtn.setOnClickListener(this.btnListener);
	}

	@Override
	public void onResume() {
		// The activity reference and the service check are repeated on every resume because other
		// screens overwrite CAllData.m_activity while this one is in the background.
		super.onResume();

		// to avoid context problem
		CAllData.m_activity = this;

		// data
		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

		// base
		Utility.initRadioGroup(mTab);

		// action
		this.updateData();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Turning off the transition here matches the FLAG_ACTIVITY_NO_ANIMATION used when screens
		// are started.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Utility.saveLastState writes shared state into the same bundle that onCreate later
		// passes to Utility.getLastState.
		super.onSaveInstanceState(outState);

		// tasks
		Utility.saveLastState(outState);
	}

	// user action
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.logoutBtn) {
				// data
				CAllData.m_isLogin = false;
				// Clearing both the loaded and loading flags means a later updateData treats the
				// user as not loaded and requests it again instead of showing old data.
				CAllData.m_isUserLoaded = false;
				CAllData.m_isUserLoading = false;
				CAllData.m_isHistoryLoaded = false;
				CAllData.m_isHistoryLoading = false;
				
				// Every user field becomes an empty string, so any screen that reads them
				// afterwards finds no user.
				CAllData.m_userEmail = "";
				CAllData.m_userPassword = "";
				CAllData.m_userName = "";
				CAllData.m_userAddress = "";
				CAllData.m_userPhone = "";
				CAllData.m_userNick = "";
				CAllData.m_userUid = "";
				CAllData.m_userSid = "";

				// dialog
				AlertDialog.Builder alert = new AlertDialog.Builder(CAllData.m_activity);
				alert.setTitle("登出");
				alert.setMessage("已為您登出");
				alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// go to ActivityLogin
						Intent intent = new Intent();
						intent.setClass(CAllData.m_activity, ActivityLogin.class);
						Bundle bundle = new Bundle();
						// The extras are plain strings, and WHICH_ACTIVITY names the caller:
						// "account" here and "cart" from ActivityCart.
						bundle.putString("FINISH_WHEN_DONE", "false");
						bundle.putString("WHICH_ACTIVITY", "account");
						intent.putExtras(bundle);
						CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
						// Finishing removes the logged-out profile from the back stack, so going
						// back from the login screen does not return here.
						finish();
					}
				}).show();
			}
			else if (v.getId() == R.id.modifyBtn) {
				// go to another activity
				Intent intent = new Intent();
				intent.setClass(CAllData.m_activity, ActivityModifyAccount.class);
				// This screen stays open, so returning from editing resumes it, and onResume
				// refreshes the fields through updateData.
				CAllData.m_activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		}
	};

	// user interface
	void updateData() {
		// data loading
		if (CAllData.m_isUserLoading) {
			// show dialog
			mLoadingDialog = ProgressDialog.show(ActivityAccount.this, "載入中", "請稍候...",
					true, true);
		}
		else if (!CAllData.m_isUserLoaded) {
			// The load is requested only when the service is connected; if it is null, the dialog
			// still appears but no request is sent.
			if (CAllData.m_myService != null)
				CAllData.m_myService.doLoadUser();

			// show dialog
			mLoadingDialog = ProgressDialog.show(ActivityAccount.this, "載入中", "請稍候...",
					true, true);
		}
		
		// data
		TextView name = (TextView)findViewById(R.id.name);
		TextView address = (TextView)findViewById(R.id.address);
		TextView phone = (TextView)findViewById(R.id.phone);
		TextView nick = (TextView)findViewById(R.id.nick);
		TextView email = (TextView)findViewById(R.id.email);

		// The fields are filled right away from whatever CAllData holds, so during a load they
		// show the earlier values, which are empty after a logout.
		name.setText(CAllData.m_userName);
		address.setText(CAllData.m_userAddress);
		phone.setText(CAllData.m_userPhone);
		nick.setText(CAllData.m_userNick);
		email.setText(CAllData.m_userEmail);
	}
}
