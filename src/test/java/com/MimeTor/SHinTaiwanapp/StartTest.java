package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends ShopTestBase {
	@Test
	public void splashOpensMainWithTheStoreLoadedAndReportsThePackage() throws Exception {
		String before = OrderTest.page("http://stats.example/app/stat.php");
		ActivityMain main = startApp();
		waitFor(() -> {
			try {
				return OrderTest.page("http://stats.example/app/stat.php").length() > before.length();
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(OrderTest.page("http://stats.example/app/stat.php").endsWith("\"com.MimeTor.SHinTaiwanapp\"]}"));
		assertEquals("新台灣小舖", main.mStoreName.getText().toString());
		assertTrue(main.mFuncItemName.getText().toString().endsWith("5"));
		assertEquals("3", main.mCateNum.getText().toString());
	}
}
