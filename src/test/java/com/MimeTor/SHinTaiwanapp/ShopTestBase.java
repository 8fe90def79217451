package com.MimeTor.SHinTaiwanapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as the host does, against the shop server's stand-in (stubs/ShopServer.java), which
 * it starts as a process when nothing answers on port 80 yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	static {
		if (!serverUp()) {
			try {
				Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java")
						.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				for (int i = 0; i < 300 && !serverUp(); i++) Thread.sleep(100);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** CAllData is static and outlives a test: each test starts as a fresh app, logged out, with an empty cart. */
	@Before
	public void resetSession() throws Exception {
		for (Field f : CAllData.class.getFields())
			if (f.getType() == boolean.class && f.getName().matches("m_is\\w+Load(ed|ing)")) f.setBoolean(null, false);
		CAllData.m_isLogin = false;
		CAllData.m_isRefreshing = false;
		CAllData.m_imageLoaderInitialized = false;
		CAllData.m_userUid = "";
		CAllData.m_userSid = "";
		CAllData.m_cartHashMap.clear();
		CAllData.m_numCart = 0;
		CAllData.m_funcSelection = CAllData.FUNC_ITEM;
		CAllData.m_tab = CAllData.TAB_MAIN;
	}

	static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The host's part: creates MimeTorService and hands its onBind binder to bindService, which
	 * connects at once, as it does on a device long before the first load answers.
	 */
	static void bindHostService() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MimeTorService.class);
		MimeTorService service = Robolectric.setupService(MimeTorService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindService(new ComponentName(app, MimeTorService.class), service.onBind(intent));
	}

	/** Starts the app from its launcher activity, lets the splash run and returns the main screen once loaded. */
	static ActivityMain startApp() {
		bindHostService();
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		controllers.clear();
		ActivityMain main = next(welcome, ActivityMain.class);
		waitFor(() -> CAllData.m_isStoreLoaded && CAllData.m_isItemLoaded && CAllData.m_isFeatureLoaded
				&& CAllData.m_isCatesLoaded && CAllData.m_isQuestionsLoaded && CAllData.m_isTransportLoaded
				&& !CAllData.m_isRefreshing && itemDetailsLoaded());
		return main;
	}

	static boolean itemDetailsLoaded() {
		for (int i = 0; i < CAllData.m_numItem; i++)
			if (!"true".equals(CAllData.m_itemHashMap.get(Integer.toString(i)).loaded)) return false;
		return CAllData.m_numItem > 0;
	}

	/** Opens the activity that {@code from} started last, as Android would, and checks its class. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!intent.getComponent().getClassName().equals(expected.getName()))
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

	/** Brings an earlier screen back to the front, as Back does. */
	static void resume(Activity a) {
		controllers.get(a).pause().resume();
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for an alert (not a progress dialog) to show, then returns its message, or "" with none. */
	static String alertMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		return message == null ? "" : message.toString();
	}

	static Intent shadowNext(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void pressOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
