/*
 * Checks rules that no single screen owns: how the cart becomes JSON, the email pattern, the round
 * trip of shared state through a Parcel, the alert shown when a request fails, and that every
 * loader clears its busy flag when cancelled. The busy flags are static fields on CAllData, so a
 * flag left set would make later loads of that kind refuse to run. entry builds a cart entry with
 * fixed size and colour.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends ShopTestBase {
	/**
	 * Size and colour are fixed, so only the id and quantity differ between entries.
	 */
	static CartData entry(String id, int quant) {
		CartData c = new CartData();
		c.id = id;
		c.size = "M";
		c.color = "白";
		c.quant = quant;
		return c;
	}

	@Test
	public void cartJsonSkipsDeletedEntries() {
		CAllData.m_cartHashMap.put("0", entry("101", 2));
		// A quantity of 0 marks a deleted entry: cartToJson leaves it out while still walking all
		// m_numCart keys, and writes the quantity as a string under "amount".
		CAllData.m_cartHashMap.put("1", entry("102", 0));
		CAllData.m_cartHashMap.put("2", entry("103", 1));
		CAllData.m_numCart = 3;
		assertEquals("[{\"id\":\"101\", \"size\":\"M\", \"color\":\"白\", \"amount\":\"2\"},"
				+ "{\"id\":\"103\", \"size\":\"M\", \"color\":\"白\", \"amount\":\"1\"}]", Utility.cartToJson());
		CAllData.m_cartHashMap.get("0").quant = 0;
		CAllData.m_cartHashMap.get("2").quant = 0;
		// With every entry at 0 the result is an empty JSON array.
		assertEquals("[]", Utility.cartToJson());
	}

	@Test
	public void emailFormat() {
		assertTrue(Utility.isEmailValid("mei.ling-1@mail.shop.tw"));
		assertFalse(Utility.isEmailValid("demo@shop"));
		// A doubled @ and a space are refused, as is a domain without a dot.
		assertFalse(Utility.isEmailValid("demo@@example.com"));
		assertFalse(Utility.isEmailValid("de mo@example.com"));
	}

	@Test
	public void savedStateParcelRestoresTheShopAndCart() {
		startApp();
		CAllData.m_cartHashMap.put("0", entry("104", 3));
		CAllData.m_numCart = 1;
		CAllData.m_userUid = "7";
		Parcel parcel = Parcel.obtain();
		// Clearing the fields after writing, then reading from position 0, shows that
		// createFromParcel puts the values back into the static fields, since its returned object
		// is ignored.
		CAllData.getInstance().writeToParcel(parcel, 0);
		CAllData.m_numItem = 0;
		CAllData.m_itemHashMap.clear();
		CAllData.m_numCart = 0;
		CAllData.m_cartHashMap.clear();
		CAllData.m_userUid = "";
		CAllData.m_store.name = "";
		parcel.setDataPosition(0);
		CAllData.CREATOR.createFromParcel(parcel);
		assertEquals(5, CAllData.m_numItem);
		ItemData shirt = CAllData.m_itemHashMap.get("0");
		assertEquals("棉質T恤", shirt.name);
		assertEquals("[1, 2]", shirt.imgs_items.toString());
		assertEquals("[S, M, L]", shirt.size.toString());
		assertEquals("[白, 黑]", shirt.color.toString());
		// At least two rather than exactly two, because posting questions adds to this item's
		// thread on the server.
		assertTrue(shirt.numQuestions >= 2);
		assertEquals("1", CAllData.m_itemHashMap.get("1").cateId);
		assertEquals(3, CAllData.m_catesHashMap.size());
		assertEquals("delivery", CAllData.m_transportHashMap.get("2").type);
		assertEquals(3, CAllData.m_cartHashMap.get("0").quant);
		assertEquals("7", CAllData.m_userUid);
		assertEquals("新台灣小舖", CAllData.m_store.name);
	}

	@Test
	public void failedRequestShowsTheServiceDialog() {
		startApp();
		AccountTest.logIn(Robolectric.buildActivity(ActivityMain.class).setup().get(), "demo@example.com", "demo123");
		ItemData gone = new ItemData();
		gone.id = "999";
		gone.name = "已下架";
		gone.questionLoaded = "true";
		// The extra item goes in at index m_numItem and the count is raised; finally undoes both
		// so the shared map keeps its five items.
		CAllData.m_itemHashMap.put(Integer.toString(CAllData.m_numItem), gone);
		CAllData.m_numItem++;
		try {
			Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityQuestion.class).putExtra("ID", "999");
			ActivityQuestion question = Robolectric.buildActivity(ActivityQuestion.class, intent).setup().get();
			type(question, R.id.inputQuestion, "還會再上架嗎？");
			click(question, R.id.sendBtn);
			// Sending a question about item 999 fails, and the failure shows the generic network
			// alert.
			assertEquals("無法連接網路，請稍後再試", alertMessage());
		} finally {
			CAllData.m_numItem--;
			CAllData.m_itemHashMap.remove(Integer.toString(CAllData.m_numItem));
		}
	}

	/** Runs a load to its end, cancels it before its result reaches the app, and checks that it is no longer busy. */
	static void cancelAfterItRan(AsyncTask<String, Integer, Integer> load, BooleanSupplier busy, String... args) throws Exception {
		// get() waits for the background work, and cancelling before the main looper runs makes
		// onCancelled run in place of onPostExecute, which is the cleanup path checked here.
		load.execute(args).get();
		load.cancel(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(load.getClass().getSimpleName() + " stays busy after a cancel", busy.getAsBoolean());
	}

	@Test
	public void cancelledOrRefusedLoadsLeaveTheirLoaderUsable() throws Exception {
		startApp();
		CAllData.m_userEmail = "demo@example.com";
		CAllData.m_userPassword = "demo123";
		// Each loader gets the string arguments its background work reads, such as an item index
		// "0" or the text to send.
		cancelAfterItRan(new LoaderLogin(), () -> CAllData.m_isLoginLoading, "true", "account");
		cancelAfterItRan(new LoaderRegister(), () -> CAllData.m_isRegisterLoading);
		cancelAfterItRan(new LoaderUser(), () -> CAllData.m_isUserLoading);
		cancelAfterItRan(new LoaderHistory(), () -> CAllData.m_isHistoryLoading);
		cancelAfterItRan(new LoaderRemit(), () -> CAllData.m_isRemitLoading, "末五碼 12345");
		cancelAfterItRan(new LoaderAsk(), () -> CAllData.m_isAskLoading, "0", "有其他顏色嗎？");
		cancelAfterItRan(new LoaderPrice(), () -> CAllData.m_isCartPriceLoading);
		cancelAfterItRan(new LoaderCates(), () -> CAllData.m_isCatesLoading);
		cancelAfterItRan(new LoaderQuestions(), () -> CAllData.m_isQuestionsLoading);
		cancelAfterItRan(new LoaderQuestionsContent(), () -> CAllData.m_itemHashMap.get("0").questionLoading.equals("true"), "0");
		// a load refused because another is running leaves that one marked as running
		CAllData.m_isUserLoading = true;
		new LoaderUser().execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CAllData.m_isUserLoading);
	}
}
