/*
 * Lists the order history through AdapterHistory and opens ActivityHistoryCart with the tapped
 * row's position. Loading is driven by shared CAllData flags. On each resume, updateData shows a
 * progress dialog while m_isHistoryLoading is true, or asks CAllData.m_myService.doLoadHistory to
 * start a load if history is not yet loaded. It then refreshes the adapter and shows the empty
 * label when m_numHistory is 0. A dialog shown earlier is dismissed only at the start of the next
 * onResume.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityHistory extends FragmentActivity {
    /**
     * Captured from CAllData.m_tab in onCreate, before onResume overwrites the shared value with
     * TAB_MAIN.
     */
    int mTab;
    ProgressDialog mLoadingDialog;
    public ListView mListView;
    public TextView mEmpty;

    // ===== OnCreate =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Utility.getLastState(savedInstanceState);
        CAllData.m_activity = ActivityHistory.this;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initTitlebar(getString(R.string.title_name));
        
        mTab = CAllData.m_tab;

        initListView();
    }

    // ===== OnResume =========================================================
    @Override
    public void onResume() {
        super.onResume();
        CAllData.m_activity = ActivityHistory.this;
        // Screens created after this one read TAB_MAIN, while this screen keeps the tab it
        // captured in mTab.
        CAllData.m_tab = CAllData.TAB_MAIN;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initRadioGroup(mTab);

        // The old dialog is dismissed before updateData can show a new one; otherwise the
        // reference would be replaced and the old dialog left on screen.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        updateData();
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

    void initListView() {
        mListView = (ListView) findViewById(R.id.listView);
        mEmpty = (TextView) findViewById(R.id.empty);
        
        // Attached once in onCreate; updateData only notifies it, so the adapter must read the
        // current shared history when redrawn.
        mListView.setAdapter(new AdapterHistory(this));
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CAllData.m_activity, ActivityHistoryCart.class);

                Bundle bundle = new Bundle();
                // The raw list position is sent as "POSITION", and ActivityHistoryCart uses it as
                // the key into CAllData.m_historyHashMap, so row order must match those keys.
                bundle.putInt("POSITION", position);
                intent.putExtras(bundle);
                
                Activity oldActivity = CAllData.m_activity;
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                oldActivity.startActivity(intent);
            }
        });
    }
    
    void initTitlebar() {
    }

    void updateData() {
        // If a load is already running, only the dialog is shown. If history is neither loading
        // nor loaded, a load is requested and the dialog is shown. If history is loaded, no dialog
        // appears.
        if (CAllData.m_isHistoryLoading == true) {
            mLoadingDialog = ProgressDialog.show(ActivityHistory.this, "載入中", "請稍候...", true, true);
        }
        else if (CAllData.m_isHistoryLoaded == false) {
            // When the service is null, no load is requested but the dialog still appears; the
            // final true makes it cancelable, so the user can close it.
            if (CAllData.m_myService != null) {
                CAllData.m_myService.doLoadHistory();
            }
            mLoadingDialog = ProgressDialog.show(ActivityHistory.this, "載入中", "請稍候...", true, true);
        }
        
        ((AdapterHistory)mListView.getAdapter()).notifyDataSetChanged();
        
        // With no entries the empty label is shown and otherwise hidden.
        if (CAllData.m_numHistory == 0) {
            mEmpty.setVisibility(View.VISIBLE);
        }
        else {
            mEmpty.setVisibility(View.GONE);            
        }
    }
}
