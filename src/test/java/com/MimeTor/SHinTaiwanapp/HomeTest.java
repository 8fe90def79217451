/*
 * Checks the main screen: the header's news and counts, the grid of four items a row, list mode,
 * categories, featured items, questions and the refresh button. row builds a row view straight
 * from the adapter and pick clicks a position, so no list layout is needed. ActivityDetail.mID
 * tells which item a click opened.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class HomeTest extends ShopTestBase {
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void pick(ListView list, int position) {
		// The built row view is passed as the clicked view, and the position doubles as the id.
		list.performItemClick(row(list, position), position, position);
	}

	@Test
	public void headerShowsStoreNewsAndCounts() {
		ActivityMain main = startApp();
		assertEquals(View.VISIBLE, main.mMarquee.getVisibility());
		assertTrue(main.mMarquee.getText().toString().startsWith("全館消費滿 1000 元打 9 折\u3000"));
		assertEquals("商品總覽\n\n5", main.mFuncItemName.getText().toString());
		assertEquals("問與答\n\n1", main.mFuncQuestionsName.getText().toString());
		assertEquals("2", main.mFeatureNum.getText().toString());
	}

	@Test
	public void gridShowsFourARowAndPicksTheTouchedColumn() {
		ActivityMain main = startApp();
		assertEquals(View.VISIBLE, main.mGridView.getVisibility());
		// Five items at four a row need two grid rows, plus the header row at position 0.
		assertEquals(2 + 1, main.mGridView.getAdapter().getCount());
		// mTouchX picks the column: 5/8 of the screen width falls in the third of four columns, so
		// row 1 opens its third item, 103, and x = 0 on row 2 opens the fifth item, 105.
		main.mTouchX = Utility.getScreenX() * 5 / 8;
		pick(main.mGridView, 1);
		assertEquals("103", next(main, ActivityDetail.class).mID);
		main.mTouchX = 0;
		pick(main.mGridView, 2);
		assertEquals("105", next(main, ActivityDetail.class).mID);
		// the header row and the empty cells of the last row open nothing
		pick(main.mGridView, 0);
		// The last pixel is in the fourth column of row 2, which holds no item because only five
		// exist.
		main.mTouchX = Utility.getScreenX() - 1;
		pick(main.mGridView, 2);
		assertEquals(null, shadowNext(main));
	}

	@Test
	public void listButtonShowsItemsAsAList() {
		ActivityMain main = startApp();
		click(main, R.id.listBtn);
		assertEquals(View.GONE, main.mGridView.getVisibility());
		assertEquals(View.VISIBLE, main.mListView.getVisibility());
		assertEquals("牛仔褲", text(row(main.mListView, 2), R.id.name));
		assertEquals("990元", text(row(main.mListView, 2), R.id.price));
		// Position 0 is the header, so picking it opens nothing.
		pick(main.mListView, 0);
		assertEquals(null, shadowNext(main));
		click(main, R.id.gridBtn);
		assertEquals(View.VISIBLE, main.mGridView.getVisibility());
	}

	@Test
	public void categoryThenItsItems() {
		ActivityMain main = startApp();
		main.mHeaderView.findViewById(R.id.cateBtn).performClick();
		// Three categories plus the header; picking category 1 lists its three items, again after
		// a header.
		assertEquals(3 + 1, main.mListView.getAdapter().getCount());
		assertEquals("配件", text(row(main.mListView, 2), R.id.name));
		pick(main.mListView, 1);
		assertEquals(3 + 1, main.mListView.getAdapter().getCount());
		assertEquals("T恤兩件組", text(row(main.mListView, 3), R.id.name));
		pick(main.mListView, 3);
		assertEquals("105", next(main, ActivityDetail.class).mID);
	}

	/**
	 * A category counts as done only when its loaded field is the string "true"; with no
	 * categories the result is true.
	 */
	static boolean catesLoaded() {
		for (CatesData cate : CAllData.m_catesHashMap.values())
			if (!cate.loaded.equals("true")) return false;
		return true;
	}

	@Test
	public void categoriesThatLoadBeforeTheItemsStillGetThem() {
		ActivityMain main = startApp();
		waitFor(HomeTest::catesLoaded);
		// the item list arrives after the categories, as when its first load fails and is retried
		CAllData.m_isItemLoaded = false;
		CAllData.m_myService.doLoadCates();
		CAllData.m_myService.doLoadItem();
		waitFor(() -> CAllData.m_isItemLoaded && itemDetailsLoaded() && catesLoaded());
		main.mHeaderView.findViewById(R.id.cateBtn).performClick();
		pick(main.mListView, 1);
		assertEquals(3 + 1, main.mListView.getAdapter().getCount());
	}

	@Test
	public void featuredAndQuestionLists() {
		ActivityMain main = startApp();
		main.mHeaderView.findViewById(R.id.featureBtn).performClick();
		click(main, R.id.listBtn);
		assertEquals("茶葉禮盒", text(row(main.mListView, 2), R.id.name));
		pick(main.mListView, 2);
		assertEquals("104", next(main, ActivityDetail.class).mID);
		resume(main);
		main.mHeaderView.findViewById(R.id.questionBtn).performClick();
		assertEquals("棉質T恤", text(row(main.mListView, 1), R.id.name));
		pick(main.mListView, 1);
		assertEquals("101", next(main, ActivityQuestion.class).mID);
	}

	@Test
	public void refreshReloadsEverythingBehindADialog() {
		ActivityMain main = startApp();
		// before the service has connected, as after the app's process was restarted, a refresh waits
		MimeTorService service = CAllData.m_myService;
		// With the service null a click leaves the button visible, so nothing started; once the
		// service is back, the button hides and the dialog shows until the reload ends.
		CAllData.m_myService = null;
		main.mRefreshBtn.performClick();
		assertEquals(View.VISIBLE, main.mRefreshBtn.getVisibility());
		CAllData.m_myService = service;
		main.mRefreshBtn.performClick();
		assertEquals(View.GONE, main.mRefreshBtn.getVisibility());
		assertTrue(main.mLoadingDialog.isShowing());
		waitFor(() -> main.mRefreshBtn.getVisibility() == View.VISIBLE);
		assertTrue(!main.mLoadingDialog.isShowing());
		assertEquals("商品總覽\n\n5", main.mFuncItemName.getText().toString());
		// Item details keep loading after the button returns, so the test waits for them too.
		waitFor(ShopTestBase::itemDetailsLoaded);
	}
}
