/*
 * Shows one past order picked by the "POSITION" extra, reading its HistoryData from
 * CAllData.m_historyHashMap. onCreate sets the next button's label and visibility from the order's
 * userStatus and cashType, shows the total and a shipping-cost line, and attaches
 * AdapterHistoryCart for the same position. Pressing the button stores the order id in
 * CAllData.m_orderId and opens ActivityRemit or ActivityPaypal according to cashType.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityHistoryCart extends FragmentActivity {
    int mTab;
    int mPos;
    ProgressDialog mLoadingDialog;
    public ListView mListView;
    TextView mAmount;
    TextView mInfo;
    Button mNextBtn;

    // ===== OnCreate =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_cart);

        Utility.getLastState(savedInstanceState);
        CAllData.m_activity = ActivityHistoryCart.this;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initTitlebar(getString(R.string.title_name));
        
        mTab = CAllData.m_tab;
        
        Bundle bundle = this.getIntent().getExtras();
        // getInt returns 0 when the key is absent; the position is used as its decimal string key,
        // e.g. 2 becomes "2".
        mPos = bundle.getInt("POSITION");

        HistoryData historyData = CAllData.m_historyHashMap.get(Integer.toString(mPos));

        mNextBtn = (Button) findViewById(R.id.nextBtn);
        mNextBtn.setOnClickListener(btnListener);

        // userStatus "0" shows a pay label. "1" with cashType "remit" shows a label for editing
        // remittance data. Every other combination hides the button, e.g. "1" with "paypal".
        if (historyData.userStatus.equals("0")) {
            mNextBtn.setText("付款");
            mNextBtn.setVisibility(View.VISIBLE);
        }
        else if (historyData.userStatus.equals("1") && historyData.cashType.equals("remit")) {
            mNextBtn.setText("修改匯款資料");
            mNextBtn.setVisibility(View.VISIBLE);
        }
        else {
            mNextBtn.setVisibility(View.GONE);
        }

        mAmount = (TextView) findViewById(R.id.amount);
        mInfo = (TextView) findViewById(R.id.info);

        // total is shown as stored, with no formatting.
        mAmount.setText(historyData.total);

        // An empty discountsString gives only the shipping line, e.g. transportCost 60 gives "運費
        // 60 元"; otherwise the discount text comes first, separated by a full-width comma.
        if (historyData.discountsString.equals("")) {
            mInfo.setText("運費 " + historyData.transportCost + " 元");
        }
        else {
            mInfo.setText(historyData.discountsString + "，運費 " + historyData.transportCost + " 元");
        }

        initListView();
    }

    // ===== OnResume =========================================================
    @Override
    public void onResume() {
        super.onResume();
        CAllData.m_activity = ActivityHistoryCart.this;
        // As in the history list, later screens start on TAB_MAIN while this one keeps mTab.
        CAllData.m_tab = CAllData.TAB_MAIN;

        if (Utility.isMyServiceRunning() == false) {
            Utility.beginService();
        }

        Utility.initImageLoader();
        Utility.initRadioGroup(mTab);

        if (mLoadingDialog != null) {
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

    void initListView() {
        mListView = (ListView) findViewById(R.id.listView);
        
        // The adapter gets the same position, so it shows the items of the order whose totals are
        // displayed above.
        mListView.setAdapter(new AdapterHistoryCart(this, mPos));
    }
    
    void initTitlebar() {
    }
    
    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.nextBtn) {
                // The order is read again at click time rather than kept from onCreate.
                HistoryData historyData = CAllData.m_historyHashMap.get(Integer.toString(mPos));
                // The shared order id is set before either screen is started; for a cashType that
                // is neither "remit" nor "paypal" it is still set, but nothing is opened.
                CAllData.m_orderId = historyData.id;
                
                if (historyData.cashType.equals("remit")) {        
                    Intent intent = new Intent();
                    intent.setClass(CAllData.m_activity, ActivityRemit.class);
                    Activity oldActivity = CAllData.m_activity;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    oldActivity.startActivity(intent);
                }
                else if (historyData.cashType.equals("paypal")) {        
                    Intent intent = new Intent();
                    intent.setClass(CAllData.m_activity, ActivityPaypal.class);
                    Activity oldActivity = CAllData.m_activity;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    oldActivity.startActivity(intent);
                }
            }
        }
    };
}
