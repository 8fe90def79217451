package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends ShopTestBase {
	@Test
	public void splashOpensMainWithTheStoreLoaded() {
		ActivityMain main = startApp();
		assertEquals("新台灣小舖", main.mStoreName.getText().toString());
		assertTrue(main.mFuncItemName.getText().toString().endsWith("5"));
		assertEquals("3", main.mCateNum.getText().toString());
	}
}
