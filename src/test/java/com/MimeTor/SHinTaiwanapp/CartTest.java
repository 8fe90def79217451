/*
 * Exercises the item detail screen, adding to the cart, the cart screen with totals computed by
 * the server, and the path from buying to login. openDetail switches the main screen to list mode
 * and opens an item by its index, and addToCart completes the add dialog; OrderTest reuses both.
 * Cart entries live in CAllData.m_cartHashMap keyed by entry index, with m_numCart counting them,
 * and prices load asynchronously, so tests wait on m_isCartPriceLoaded.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CartTest extends ShopTestBase {
	static ActivityDetail openDetail(ActivityMain main, int position) {
		click(main, R.id.listBtn);
		// Position 0 of the list is the header row, so item index n sits at list position n+1.
		main.mListView.performItemClick(null, position + 1, position + 1);
		return next(main, ActivityDetail.class);
	}

	/** Adds quant of the detail's item, in its second size when it has one, to the cart. */
	static void addToCart(ActivityDetail detail, String quant) {
		click(detail, R.id.addBtn);
		ActivityAddCart add = next(detail, ActivityAddCart.class);
		Spinner size = (Spinner) add.findViewById(R.id.spinnerSize);
		// Index 1 picks a size other than the default, while an item with a single size keeps the
		// one it has.
		if (size.getCount() > 1) size.setSelection(1);
		type(add, R.id.inputQuant, quant);
		click(add, R.id.addBtn);
		// The add is confirmed by an alert with an empty message, and dismissing it finishes the
		// add screen.
		assertEquals("", alertMessage());
		pressOk();
		assertTrue(add.isFinishing());
	}

	@Test
	public void detailShowsPriceStockSizesColoursContentAndImages() {
		ActivityDetail detail = openDetail(startApp(), 0);
		assertEquals("價格: 390元", text(detail.getWindow().getDecorView(), R.id.price));
		assertEquals("庫存數量: 50", text(detail.getWindow().getDecorView(), R.id.stock));
		assertEquals("尺寸: S M L ", text(detail.getWindow().getDecorView(), R.id.size));
		assertEquals("顏色: 白 黑 ", text(detail.getWindow().getDecorView(), R.id.color));
		assertEquals("百分百棉質，透氣舒適。", text(detail.getWindow().getDecorView(), R.id.content));
		assertEquals(2, ((android.widget.LinearLayout) detail.findViewById(R.id.imagesLayout)).getChildCount());
	}

	@Test
	public void detailStillLoadingShowsAToast() {
		ActivityMain main = startApp();
		// With item 1 marked as not loaded, the add button answers with a toast and opens nothing;
		// the finally block restores the flag because the item map is shared.
		CAllData.m_itemHashMap.get("1").loaded = "false";
		try {
			ActivityDetail detail = openDetail(main, 1);
			click(detail, R.id.addBtn);
			assertEquals("商品載入中，請稍候", toast());
			assertEquals(null, shadowNext(detail));
		} finally {
			CAllData.m_itemHashMap.get("1").loaded = "true";
		}
	}

	@Test
	public void quantityMustBeOneToHundred() {
		ActivityDetail detail = openDetail(startApp(), 0);
		click(detail, R.id.addBtn);
		ActivityAddCart add = next(detail, ActivityAddCart.class);
		// 0 and 101 lie just outside 1..100 and the empty string is no number, so each gets the
		// same toast and nothing is added.
		for (String bad : new String[] {"0", "101", ""}) {
			type(add, R.id.inputQuant, bad);
			click(add, R.id.addBtn);
			assertEquals("可購買數量為 1 到 100", toast());
		}
		assertEquals(0, CAllData.m_numCart);
		type(add, R.id.inputQuant, "100");
		click(add, R.id.addBtn);
		assertEquals(1, CAllData.m_numCart);
		// The first entry is keyed "0" and keeps the quantity as an int, 100 being the inclusive
		// upper bound.
		assertEquals(100, CAllData.m_cartHashMap.get("0").quant);
	}

	@Test
	public void cartShowsServerTotalSavingsAndDiscountAndDeletes() {
		ActivityMain main = startApp();
		ActivityDetail jeans = openDetail(main, 1);
		addToCart(jeans, "2");
		// The jeans' second size is "30", which shows that the spinner choice reached the cart
		// entry.
		assertEquals("30", CAllData.m_cartHashMap.get("0").size);
		resume(main);
		ActivityDetail bag = openDetail(main, 2);
		addToCart(bag, "1");
		bag.findViewById(R.id.radioTab5).performClick();
		ActivityCart cart = next(bag, ActivityCart.class);
		// The dialog has to be gone too, because the amounts are written only when the price load
		// has finished.
		waitFor(() -> CAllData.m_isCartPriceLoaded && !cart.mLoadingDialog.isShowing());
		assertEquals(2, cart.mListView.getAdapter().getCount());
		// 2 x 990 + 250 = 2230, 9折 saves 223
		assertEquals("2007", cart.mAmount.getText().toString());
		assertEquals("223", cart.mSave.getText().toString());
		assertEquals("此次消費享9折優惠，", cart.mInfo.getText().toString());
		ListView list = cart.mListView;
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
		waitFor(() -> CAllData.m_isCartPriceLoaded);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting reloads the prices and the adapter, and letting the main looper run for 100 ms
		// lays the list out again so its child count matches.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(1, list.getChildCount());
		// Only the 250 item is left, which is below the 1000 needed for the discount, so the info
		// line is empty.
		assertEquals("250", cart.mAmount.getText().toString());
		assertEquals("", cart.mInfo.getText().toString());
	}

	@Test
	public void buyNeedsItemsThenLogin() {
		ActivityMain main = startApp();
		main.findViewById(R.id.radioTab5).performClick();
		ActivityCart cart = next(main, ActivityCart.class);
		click(cart, R.id.buyBtn);
		assertEquals("您的購物車是空的", toast());
		resume(main);
		addToCart(openDetail(main, 0), "1");
		resume(cart);
		waitFor(() -> CAllData.m_isCartPriceLoaded);
		click(cart, R.id.buyBtn);
		// Buying while logged out opens login with WHICH_ACTIVITY set to "cart", and the cart
		// keeps its single entry.
		Intent login = shadowNext(cart);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("cart", login.getStringExtra("WHICH_ACTIVITY"));
		assertFalse(CAllData.m_isLogin);
		assertTrue(CAllData.m_numCart == 1);
	}

	@Test
	public void cartOpenedBeforeTheServiceConnectsLoadsItsPriceOnceItHas() {
		addToCart(openDetail(startApp(), 0), "1");
		// as after the app's process was restarted: the cart is restored, the service not yet bound
		CAllData.m_myService = null;
		// With direct callbacks turned off, binding completes only when the main looper runs, so
		// the service arrives after the cart already exists.
		shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(false);
		ActivityController<ActivityCart> cart = Robolectric.buildActivity(ActivityCart.class).setup();
		waitFor(() -> CAllData.m_myService != null);
		cart.pause().resume();
		waitFor(() -> CAllData.m_isCartPriceLoaded);
		assertEquals("390", cart.get().mAmount.getText().toString());
	}
}
