/*
 * Walks through ordering: from the cart to login to the order form, then payment by remittance,
 * cash on delivery or PayPal, and on to the order history. orderForm builds the whole path from a
 * fresh start with two pairs of jeans in the cart, placeOrder fills in the recipient, ticks a
 * transport option and confirms, and openHistory opens tab 2 and waits for the history load.
 * CAllData.m_orderId carries the placed order's id between screens, and page fetches a URL over
 * HTTP so the server's own pages can be checked.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OrderTest extends ShopTestBase {
	/** From the start: one item into the cart, buy, log in, and the order form opens. */
	static ActivitySelectTransport orderForm() {
		ActivityMain main = startApp();
		ActivityDetail detail = CartTest.openDetail(main, 1);
		CartTest.addToCart(detail, "2");
		detail.findViewById(R.id.radioTab5).performClick();
		ActivityCart cart = next(detail, ActivityCart.class);
		waitFor(() -> CAllData.m_isCartPriceLoaded);
		click(cart, R.id.buyBtn);
		ActivityLogin login = next(cart, ActivityLogin.class);
		type(login, R.id.inputEmail, "demo@example.com");
		type(login, R.id.inputPw, "demo123");
		click(login, R.id.loginBtn);
		assertEquals("登入成功", alertMessage());
		pressOk();
		// Login started from the cart goes on to the transport screen instead of the account
		// screen.
		return next(login, ActivitySelectTransport.class);
	}

	/**
	 * box is the checkbox id of the transport option, and the form finishes only after the
	 * confirmed order request returns, hence the wait.
	 */
	static ActivitySelectCheckout placeOrder(ActivitySelectTransport form, int box) {
		type(form, R.id.inputName, "王小明");
		type(form, R.id.inputAddress, "台北市");
		type(form, R.id.inputPhone, "0912345678");
		((CheckBox) form.findViewById(box)).setChecked(true);
		click(form, R.id.buyBtn);
		assertEquals("確認送出訂單？", alertMessage());
		pressOk();
		waitFor(() -> form.isFinishing());
		return next(form, ActivitySelectCheckout.class);
	}

	static ActivityHistory openHistory(android.app.Activity from) {
		from.findViewById(R.id.radioTab2).performClick();
		ActivityHistory history = next(from, ActivityHistory.class);
		waitFor(() -> CAllData.m_isHistoryLoaded && !CAllData.m_isHistoryLoading);
		return history;
	}

	static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body and decodes it as UTF-8 so the Chinese page text compares
			// correctly.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void orderFormChecksEachField() {
		ActivitySelectTransport form = orderForm();
		assertEquals("郵寄，運費：60 元", ((CheckBox) form.findViewById(R.id.box2)).getText().toString());
		String[] toasts = {"請輸入收件人姓名", "請輸入收件人地址", "請輸入收件人電話", "請選擇運送方式"};
		int[] ids = {R.id.inputName, R.id.inputAddress, R.id.inputPhone};
		// Clears every field first so each check starts from empty.
		for (int id : ids) type(form, id, "");
		// Each click shows the toast for the first empty field, which is then filled with "x"; the
		// fourth click reports the missing transport choice because no box is ticked.
		for (int i = 0; i < 4; i++) {
			click(form, R.id.buyBtn);
			assertEquals(toasts[i], toast());
			if (i < 3) type(form, ids[i], "x");
		}
	}

	@Test
	public void remittanceOrderEndsPaidInTheHistory() {
		ActivitySelectCheckout checkout = placeOrder(orderForm(), R.id.box2);
		String orderId = CAllData.m_orderId;
		assertEquals("訂單編號: " + orderId, text(checkout.getWindow().getDecorView(), R.id.id));
		assertEquals("運送方式: 郵寄", text(checkout.getWindow().getDecorView(), R.id.transport_type));
		// 2 x 990 = 1980, 9折 1782, post 60
		assertEquals("總金額(含運費): 1842 元", text(checkout.getWindow().getDecorView(), R.id.total));
		// Placing the order empties the cart.
		assertEquals(0, CAllData.m_numCart);
		click(checkout, R.id.nextBtn);
		// No payment box is ticked yet, so going on is refused with a toast.
		assertEquals("請選擇付款方式", toast());
		assertEquals("匯款", ((CheckBox) checkout.findViewById(R.id.box1)).getText().toString());
		((CheckBox) checkout.findViewById(R.id.box1)).setChecked(true);
		click(checkout, R.id.nextBtn);
		waitFor(() -> checkout.isFinishing());
		ActivityRemit remit = next(checkout, ActivityRemit.class);
		assertTrue(text(remit.getWindow().getDecorView(), R.id.info).startsWith("請匯款至 台灣銀行"));
		click(remit, R.id.confirmBtn);
		assertEquals("請填寫匯款回覆資料", toast());
		type(remit, R.id.inputInfo, "末五碼 12345");
		click(remit, R.id.confirmBtn);
		assertEquals("已送出您的匯款回覆資料", alertMessage());
		pressOk();
		ActivityHistory history = next(remit, ActivityHistory.class);
		waitFor(() -> CAllData.m_isHistoryLoaded && !CAllData.m_isHistoryLoading);
		assertEquals(orderId + " (已付款，付款方式: 匯款)", row(history.mListView, 0, R.id.id));
		assertEquals("1842 元", row(history.mListView, 0, R.id.total));

		history.mListView.performItemClick(null, 0, 0);
		ActivityHistoryCart items = next(history, ActivityHistoryCart.class);
		assertEquals("此次消費享9折優惠，運費 60 元", text(items.getWindow().getDecorView(), R.id.info));
		assertEquals("牛仔褲", row(items.mListView, 0, R.id.name));
		assertEquals("修改匯款資料", text(items.getWindow().getDecorView(), R.id.nextBtn));
		click(items, R.id.nextBtn);
		ActivityRemit change = next(items, ActivityRemit.class);
		// a reply the server refuses, here for a session it no longer knows, is reported
		CAllData.m_userSid = "expired";
		type(change, R.id.inputInfo, "末五碼 54321");
		click(change, R.id.confirmBtn);
		assertEquals("無法送出您的匯款回覆資料", alertMessage());
	}

	@Test
	public void cashOnDeliveryNeedsNoChoiceAndLeadsToHistoryOrHome() {
		ActivitySelectCheckout checkout = placeOrder(orderForm(), R.id.box1);
		// Cash on delivery hides the payment choices, so next goes on without one.
		assertEquals(View.GONE, checkout.findViewById(R.id.box1).getVisibility());
		click(checkout, R.id.nextBtn);
		waitFor(() -> checkout.isFinishing());
		ActivityCod cod = next(checkout, ActivityCod.class);
		click(cod, R.id.okBtn);
		next(cod, ActivityMain.class);
		ActivityHistory history = openHistory(cod);
		// A cash-on-delivery order's history row has only the delivery label and no payment
		// status, and its detail hides the payment button.
		assertEquals(CAllData.m_orderId + " (貨到付款)", row(history.mListView, 0, R.id.id));
		history.mListView.performItemClick(null, 0, 0);
		ActivityHistoryCart items = next(history, ActivityHistoryCart.class);
		assertEquals(View.GONE, items.findViewById(R.id.nextBtn).getVisibility());
	}

	@Test
	public void paypalShowsTheOrdersPageUnpaidThenPayFromHistory() throws Exception {
		ActivitySelectCheckout checkout = placeOrder(orderForm(), R.id.box3);
		String orderId = CAllData.m_orderId;
		((CheckBox) checkout.findViewById(R.id.box2)).setChecked(true);
		click(checkout, R.id.nextBtn);
		waitFor(() -> checkout.isFinishing());
		ActivityPaypal paypal = next(checkout, ActivityPaypal.class);
		String url = shadowOf((WebView) paypal.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url.endsWith("&order_id=" + orderId));
		String page = page(url);
		// Transport box 3 gives a total of 1882: 1980 less the 9折 discount is 1782, plus a 100
		// fee.
		assertTrue(page.contains("訂單編號: " + orderId) && page.contains("總金額: 1882 元") && page.contains("未付款"));

		ActivityHistory history = openHistory(paypal);
		assertEquals(orderId + " (待付款，付款方式: Paypal)", row(history.mListView, 0, R.id.id));
		history.mListView.performItemClick(null, 0, 0);
		ActivityHistoryCart items = next(history, ActivityHistoryCart.class);
		assertEquals("付款", text(items.getWindow().getDecorView(), R.id.nextBtn));
		// With the shared order id cleared, loading the same URL shows that paying from history
		// takes the id from the history entry.
		CAllData.m_orderId = "";
		click(items, R.id.nextBtn);
		ActivityPaypal again = next(items, ActivityPaypal.class);
		assertEquals(url, shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
