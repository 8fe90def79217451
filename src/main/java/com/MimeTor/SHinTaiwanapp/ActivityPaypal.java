/*
 * Opens the PayPal payment page for the current order in a web view, with the same lifecycle steps
 * as the other tab screens. It restores shared state, registers as the current activity, makes
 * sure the service runs and highlights the saved tab on resume. The URL names the store, the
 * logged-in user by uid and sid, and the order by CAllData.m_orderId, all read once in onCreate.
 */
package com.MimeTor.SHinTaiwanapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

/**
 * Pays an order through PayPal: its payment page for CAllData.m_orderId in a WebView.
 */
public class ActivityPaypal extends FragmentActivity {
	int mTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal);

		Utility.getLastState(savedInstanceState);

		CAllData.m_activity = this;

		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

		Utility.initTitlebar(getString(R.string.title_name));

		mTab = CAllData.m_tab;

		WebView webView = (WebView)findViewById(R.id.webView);
		Utility.initWebView(webView);
		// The order id is the last query parameter, and its value is taken when the screen is
		// created, so a later change to CAllData.m_orderId does not change the loaded page.
		webView.loadUrl("http://shop.example/api_checkout/paypal?store_id=" + CAllData.STORE_ID + "&uid=" + CAllData.m_userUid
				+ "&sid=" + CAllData.m_userSid + "&order_id=" + CAllData.m_orderId);
	}

	@Override
	public void onResume() {
		super.onResume();

		CAllData.m_activity = this;

		if (!Utility.isMyServiceRunning())
			Utility.beginService();
		Utility.initImageLoader();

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

		Utility.saveLastState(outState);
	}
}
