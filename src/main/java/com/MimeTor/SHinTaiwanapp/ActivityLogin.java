/*
 * Collects an email and password, checks the email format with Utility.isEmailValid, stores both
 * in CAllData, and hands off to CAllData.m_myService.doLoadLogin with two options taken from the
 * intent. The inputs are prefilled from the shared-preferences file named by
 * R.string.setting_name. After submitting, a cancelable progress dialog appears; a later onResume
 * dismisses it only once CAllData.m_isLoginLoading is false. The register button opens
 * ActivityRegister.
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
import android.widget.Toast;

public class ActivityLogin extends FragmentActivity {
    int mTab;
    /**
     * String flag taken from "FINISH_WHEN_DONE", defaulting to "false"; it is passed to
     * doLoadLogin unchanged and not read here otherwise.
     */
    String finishWhenDone;
    /**
     * Taken from "WHICH_ACTIVITY", defaulting to ""; it is likewise passed to doLoadLogin
     * unchanged.
     */
    String mWhichActivity;
    ProgressDialog mLoadingDialog;

    // ===== OnCreate =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Utility.getLastState(savedInstanceState);
        CAllData.m_activity = ActivityLogin.this;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initTitlebar(getString(R.string.title_name));
        
        mTab = CAllData.m_tab;
        
        Bundle bundle = this.getIntent().getExtras();
        // getExtras returns null when the intent has no extras; both defaults below then apply.
        if (bundle != null) {
            finishWhenDone = bundle.getString("FINISH_WHEN_DONE");
            mWhichActivity = bundle.getString("WHICH_ACTIVITY");
        }
        if (finishWhenDone == null) {
            finishWhenDone = "false";
        }
        if (mWhichActivity == null) {
            mWhichActivity = "";
        }

        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        Button regBtn = (Button) findViewById(R.id.regBtn);

        loginBtn.setOnClickListener(btnListener);
        regBtn.setOnClickListener(btnListener);

        // Mode 0 is Context.MODE_PRIVATE. Missing "EMAIL" or "PASSWORD" entries give "", so the
        // fields start empty on first use.
        SharedPreferences settings = getSharedPreferences(getString(R.string.setting_name), 0);
        EditText email = (EditText) findViewById(R.id.inputEmail);
        EditText password = (EditText) findViewById(R.id.inputPw);
        email.setText(settings.getString("EMAIL", ""));
        password.setText(settings.getString("PASSWORD", ""));
    }

    // ===== OnResume =========================================================
    @Override
    public void onResume() {
        super.onResume();
        CAllData.m_activity = ActivityLogin.this;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initRadioGroup(mTab);

        if (mLoadingDialog != null) {
            // The dialog stays up while a login is still in progress, and is dismissed on the
            // first resume after m_isLoginLoading becomes false.
            if (CAllData.m_isLoginLoading == false) {
                mLoadingDialog.dismiss();
            }
        }
    }

    // ===== OnPause =========================================================
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    // ===== 保存暫存資料 =====================================================
    // Note: If the system determines that your Activity must be destroyed due to
    // low memory, the method onSaveInstanceState() will be called before the
    // activity is destroyed, and there you can save state data to the instance
    // state Bundle. If the activity needs to be recreated, the saved state
    // Bundle is passed to your onCreate() method
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);

        Utility.saveLastState(savedInstanceState);
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.loginBtn) {
                EditText email = (EditText) findViewById(R.id.inputEmail);
                EditText password = (EditText) findViewById(R.id.inputPw);

                // Only the email is validated; an empty password still reaches the service call.
                if (Utility.isEmailValid(email.getText().toString()) == false) {
                    Toast.makeText(CAllData.m_activity, "Email 格式不符，請重新輸入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The credentials are written to the shared fields before doLoadLogin is called,
                // and each new submit overwrites them.
                CAllData.m_userEmail = email.getText().toString();
                CAllData.m_userPassword = password.getText().toString();

                // When the service is null no login is started, but the dialog below is still
                // shown; because it is cancelable, the user can close it.
                if (CAllData.m_myService != null) {
                    CAllData.m_myService.doLoadLogin(finishWhenDone, mWhichActivity);
                }

                mLoadingDialog = ProgressDialog.show(ActivityLogin.this, "登入中", "請稍候...", true, true);
            }
            else if (v.getId() == R.id.regBtn) {
                Intent intent = new Intent();
                intent.setClass(CAllData.m_activity, ActivityRegister.class);
                Activity oldActivity = CAllData.m_activity;
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                oldActivity.startActivity(intent);
            }
        }
    };
}
