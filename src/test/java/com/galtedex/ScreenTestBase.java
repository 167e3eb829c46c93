package com.galtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.LoginActivity;
import com.beltevan.yunhao.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import shopbackend.ShopBackend;

/** Starts the backend stand-in with fresh data for each test, and drives screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";
	protected ShopBackend backend;

	@Before
	public void startBackend() {
		backend = ShopBackend.start();
		backend.reset();
		// the app keeps its shared state in static fields, which outlive one test
		DemoApplication.token = null;
		DemoApplication.loginUser = null;
		DemoApplication.shopData = new JSONObject();
		DemoApplication.certifications = new JSONArray();
		DemoApplication.changeCity = "";
		DemoApplication.geoLat = "";
		DemoApplication.geoLng = "";
		DemoApplication.city = null;
		DemoApplication.address = null;
		MainActivity.refreshMessage = false;
	}

	/** Lets every request of this test be answered and delivered, so that no answer reaches the next test's app state. */
	@After
	public void answerPendingRequests() {
		final int[] quietChecks = {0};
		waitFor("the app's requests to be answered", () -> (quietChecks[0] = quiet() ? quietChecks[0] + 1 : 0) == 2);
	}

	/** True when no request is on its way: the stand-in serves none, no AsyncHttpClient request runs, each Volley
	 * dispatcher waits on an empty queue (so the answers it had are posted) and the main looper has run all it was sent. */
	private boolean quiet() {
		if (backend.serving() > 0) {
			return false;
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String type = e.getKey().getClass().getName();
			if (type.equals("com.android.volley.NetworkDispatcher") && !waitsOnEmpty(e.getKey(), "mQueue")
					|| type.equals("com.android.volley.CacheDispatcher") && !waitsOnEmpty(e.getKey(), "mCacheQueue")) {
				return false;
			}
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
					return false;
				}
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static boolean waitsOnEmpty(Thread dispatcher, String queueField) {
		try {
			Field f = dispatcher.getClass().getDeclaredField(queueField);
			f.setAccessible(true);
			return dispatcher.getState() == Thread.State.WAITING && ((BlockingQueue<?>) f.get(dispatcher)).isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The media store's scan of the camera's file, which Robolectric's media provider does not answer. */
	@Implements(MediaStore.class)
	public static class ShadowScan {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/** Runs the main looper until cond holds, while the stand-in answers on other threads. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending answers arrive for a short while (for checks that nothing happens). */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Waits for the activity to start another screen and returns that intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void assertStarts(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through the login screen as a user does; returns the screen it opens next. */
	protected static Intent login(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.eAccount, phone);
		type(login, R.id.ePass, password);
		click(login, R.id.login);
		return nextStarted(login);
	}
}
