/*
 * Drives the login, registration, account-editing and logout screens through their views, checking
 * the toast or alert each step shows and the login flags in CAllData. openLogin reaches the login
 * screen through tab 4, and logIn builds on it to finish a successful login and wait until the
 * user's data has loaded, so other test classes reuse both. The demo account's email and password
 * are fixed, and registration uses a fresh address on every run.
 */
package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AccountTest extends ShopTestBase {
	/**
	 * Tab 4 leads to the login screen only while logged out, which is why a test clears
	 * CAllData.m_isLogin before opening it again.
	 */
	static ActivityLogin openLogin(android.app.Activity main) {
		main.findViewById(R.id.radioTab4).performClick();
		return next(main, ActivityLogin.class);
	}

	static ActivityAccount logIn(android.app.Activity main, String email, String password) {
		ActivityLogin login = openLogin(main);
		type(login, R.id.inputEmail, email);
		type(login, R.id.inputPw, password);
		click(login, R.id.loginBtn);
		// The success alert has to be dismissed before the account screen opens, so pressOk comes
		// before next.
		assertEquals("登入成功", alertMessage());
		pressOk();
		ActivityAccount account = next(login, ActivityAccount.class);
		// The account screen loads the user's data asynchronously, and waiting for loaded set and
		// loading cleared keeps callers from reading empty fields.
		waitFor(() -> CAllData.m_isUserLoaded && !CAllData.m_isUserLoading);
		return account;
	}

	@Test
	public void loginChecksEmailThenServerAndOpensTheAccount() {
		ActivityMain main = startApp();
		ActivityLogin login = openLogin(main);
		type(login, R.id.inputEmail, "demo@shop");
		click(login, R.id.loginBtn);
		// 'demo@shop' has no dot after the @, so the email check refuses it with a toast before
		// the password is looked at.
		assertEquals("Email 格式不符，請重新輸入", toast());
		type(login, R.id.inputEmail, "demo@example.com");
		type(login, R.id.inputPw, "wrong1");
		click(login, R.id.loginBtn);
		// A well-formed email with the wrong password gets past the local check, is refused by the
		// server, and leaves the user logged out.
		assertEquals("登入失敗，密碼錯誤", alertMessage());
		pressOk();
		assertFalse(CAllData.m_isLogin);

		ActivityAccount account = logIn(main, "demo@example.com", "demo123");
		assertEquals("王小明", text(account.getWindow().getDecorView(), R.id.name));
		assertEquals("0912345678", text(account.getWindow().getDecorView(), R.id.phone));
		assertEquals("demo@example.com", text(account.getWindow().getDecorView(), R.id.email));

		// Clearing only the flag, without a logout, brings tab 4 back to the login screen, whose
		// fields come back filled with the last credentials used.
		CAllData.m_isLogin = false;
		ActivityLogin again = openLogin(main);
		assertEquals("demo@example.com", text(again.getWindow().getDecorView(), R.id.inputEmail));
		assertEquals("demo123", text(again.getWindow().getDecorView(), R.id.inputPw));
	}

	@Test
	public void registerChecksFieldsCreatesMemberModifiesAndLogsOut() {
		ActivityLogin login = openLogin(startApp());
		click(login, R.id.regBtn);
		ActivityRegister register = next(login, ActivityRegister.class);
		// nanoTime makes the address unique per run, so this registration never collides with an
		// earlier run's member.
		String email = "new" + System.nanoTime() + "@example.com";
		type(register, R.id.inputEmail, email);
		type(register, R.id.inputPw, "abc123");
		type(register, R.id.inputPw2, "abc124");
		click(register, R.id.nextBtn);
		assertEquals("密碼不符，請重新輸入", toast());
		type(register, R.id.inputPw2, "abc123");
		click(register, R.id.nextBtn);
		ActivityRegister2 details = next(register, ActivityRegister2.class);
		String[] fields = {"name", "address", "phone", "nick"};
		int[] ids = {R.id.inputName, R.id.inputAddress, R.id.inputPhone, R.id.inputNick};
		String[] values = {"林美玲", "台中市西區", "0922000111", "美玲"};
		// Each pass clicks register while the next field is still empty, expects that field's
		// toast and then fills it, so the order checked is name, address, phone, nick.
		for (int i = 0; i < 4; i++) {
			click(details, R.id.regBtn);
			assertEquals(new String[] {"請輸入您的姓名", "請輸入您的地址", "請輸入您的電話", "請輸入您的暱稱"}[i], toast());
			type(details, ids[i], values[i]);
		}
		click(details, R.id.regBtn);
		assertEquals("註冊成功", alertMessage());
		pressOk();
		ActivityAccount account = next(details, ActivityAccount.class);
		waitFor(() -> CAllData.m_isUserLoaded && !CAllData.m_isUserLoading);
		assertEquals("林美玲", text(account.getWindow().getDecorView(), R.id.name));
		assertEquals(email, text(account.getWindow().getDecorView(), R.id.email));

		click(account, R.id.modifyBtn);
		ActivityModifyAccount modify = next(account, ActivityModifyAccount.class);
		assertEquals("台中市西區", text(modify.getWindow().getDecorView(), R.id.inputAddress));
		type(modify, R.id.inputAddress, "台南市東區");
		click(modify, R.id.regBtn);
		assertEquals("修改成功", alertMessage());
		pressOk();
		// Marking the user data unloaded makes the resumed account screen fetch it again, so the
		// new address comes from the server.
		CAllData.m_isUserLoaded = false;
		resume(account);
		waitFor(() -> CAllData.m_isUserLoaded && !CAllData.m_isUserLoading);
		assertEquals("台南市東區", text(account.getWindow().getDecorView(), R.id.address));

		click(account, R.id.logoutBtn);
		assertEquals("已為您登出", alertMessage());
		pressOk();
		assertFalse(CAllData.m_isLogin);
		next(account, ActivityLogin.class);
	}

	@Test
	public void registeringATakenAccountFails() {
		ActivityLogin login = openLogin(startApp());
		click(login, R.id.regBtn);
		ActivityRegister register = next(login, ActivityRegister.class);
		type(register, R.id.inputEmail, "demo@example.com");
		type(register, R.id.inputPw, "abc123");
		type(register, R.id.inputPw2, "abc123");
		click(register, R.id.nextBtn);
		ActivityRegister2 details = next(register, ActivityRegister2.class);
		// The details only need to be non-empty, because the point is the server refusing an email
		// that is already registered.
		for (int id : new int[] {R.id.inputName, R.id.inputAddress, R.id.inputPhone, R.id.inputNick}) type(details, id, "x");
		click(details, R.id.regBtn);
		assertEquals("註冊失敗，此帳號已註冊", alertMessage());
		assertFalse(CAllData.m_isLogin);
	}
}
