/*
 * Covers the remaining screens: search, an item's question thread, the about page reached from tab
 * 1 or the header logo, and the back and home buttons. The active tab is checked by the drawable
 * its radio button was built from.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

public class ScreensTest extends ShopTestBase {
	@Test
	public void searchListsMatchingItemsAndOpensTheHit() {
		ActivityMain main = startApp();
		main.findViewById(R.id.radioTab3).performClick();
		ActivitySearch search = next(main, ActivitySearch.class);
		// The search tab's button is built from its highlighted button_3_over drawable.
		assertEquals(R.drawable.button_3_over, shadowOf(search.findViewById(R.id.radioTab3).getBackground()).getCreatedFromResId());
		type(search, R.id.input, "T恤");
		click(search, R.id.searchBtn);
		ListView list = (ListView) search.findViewById(R.id.listView);
		// Two items match; the search list has no header row, so position 1 is the second match.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("T恤兩件組", OrderTest.row(list, 1, R.id.name));
		list.performItemClick(null, 1, 1);
		assertEquals("105", next(search, ActivityDetail.class).mID);
	}

	@Test
	public void questionThreadAsksLoginThenPostsAQuestion() throws Exception {
		ActivityDetail detail = CartTest.openDetail(startApp(), 0);
		click(detail, R.id.questionBtn);
		ActivityQuestion question = next(detail, ActivityQuestion.class);
		waitFor(() -> CAllData.m_itemHashMap.get("0").questionLoading.equals("false"));
		LinearLayout thread = (LinearLayout) question.findViewById(R.id.qaLayout);
		int before = thread.getChildCount();
		assertTrue(before >= 2);
		click(question, R.id.sendBtn);
		// Sending while logged out opens login with FINISH_WHEN_DONE set to "true", so login
		// closes and returns here.
		Intent login = shadowNext(question);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("true", login.getStringExtra("FINISH_WHEN_DONE"));

		AccountTest.logIn(question, "demo@example.com", "demo123");
		resume(question);
		// nanoTime makes the question unique, so the page check finds this post and not one from
		// an earlier run.
		String comment = "可以貨到付款嗎？" + System.nanoTime();
		type(question, R.id.inputQuestion, comment);
		click(question, R.id.sendBtn);
		assertEquals("新增成功", alertMessage());
		assertEquals(before + 1, thread.getChildCount());
		// The server's thread page for item 101, the first item, has to contain the new question.
		assertTrue(OrderTest.page("http://shop.example/api_question/item/101?store_id=15").contains(comment));
	}

	@Test
	public void aboutOpensFromTabOneAndTheLogo() throws Exception {
		ActivityMain main = startApp();
		main.findViewById(R.id.radioTab1).performClick();
		ActivityAbout about = next(main, ActivityAbout.class);
		String url = shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(OrderTest.page(url).contains("新台灣小舖"));
		assertEquals(R.drawable.button_1_over, shadowOf(about.findViewById(R.id.radioTab1).getBackground()).getCreatedFromResId());
		resume(main);
		main.mHeaderView.findViewById(R.id.logo).performClick();
		next(main, ActivityAbout.class);
		// Opening the about page through the logo also sets the shared tab to 1.
		assertEquals(1, CAllData.m_tab);
	}

	@Test
	public void backAndHomeOnEveryScreen() {
		ActivityMain main = startApp();
		ActivityDetail detail = CartTest.openDetail(main, 0);
		click(detail, R.id.backBtn);
		assertTrue(detail.isFinishing());
		resume(main);
		ActivityDetail other = CartTest.openDetail(main, 1);
		click(other, R.id.homeBtn);
		Intent home = shadowNext(other);
		assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes home return to the existing main screen and drop the
		// screens above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
