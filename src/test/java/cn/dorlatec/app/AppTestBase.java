/*
 * Base for the app tests. Before each test it starts a local API server with data from
 * stubs/api-data.txt and points the app's system properties at it; it stops the server after. The
 * helpers drive screens by view id. waitFor pumps the main looper, where reply callbacks run, so
 * tests can wait for asynchronous results.
 */
package cn.dorlatec.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;
import android.widget.TextView;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh API stand-in, which the app reaches through its settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = new ApiServer(0, Paths.get("stubs/api-data.txt"));
		api.start();
		String host = "http://127.0.0.1:" + api.getPort();
		// Set before any screen opens; MyHttpAPIControl reads this property at each request, so
		// every call goes to this server.
		System.setProperty("dorlatec.api.home", host + "/mobile/index.php");
		System.setProperty("dorlatec.upload.url", host + "/appUploadUserLogo.action");
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Runs the main looper, where the server's answers arrive, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds with a 20 ms sleep each, about 10 seconds plus looper time, before
		// failing with the last toast's text.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out; last toast: " + toast());
	}

	private static Toast seenToast;

	/** Waits for a new toast with this text. */
	protected static void waitForToast(String text) {
		// Comparing against the last toast seen keeps an older toast with the same text from
		// counting. Two expected toasts in a row therefore each need a new one.
		waitFor(() -> ShadowToast.getLatestToast() != seenToast && text.equals(toast()));
		seenToast = ShadowToast.getLatestToast();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Sets the component on the caller's intent, so extras already on it are kept.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A view of the screen, header included. */
	protected static TextView view(Activity activity, int id) {
		return (TextView) activity.getWindow().getDecorView().findViewById(id);
	}

	protected static void type(Activity activity, int id, String text) {
		view(activity, id).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.getWindow().getDecorView().findViewById(id).performClick();
	}

	/** The class of the screen that the activity started last. */
	protected static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns from the queue. Each call therefore
		// reports a different started screen, or null once none remain.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Logs in through the phone login screen. */
	protected static void login(String phone, String pwd) {
		Activity screen = open(cn.dorlatec.app.activity.UserLoginPhoneActivity.class);
		type(screen, R.id.et_phone, phone);
		type(screen, R.id.et_pwd, pwd);
		click(screen, R.id.tv_login);
		// Waits until the app's user holds this number, so an earlier login with another number
		// does not satisfy it.
		waitFor(() -> DorlatecApplication.isOnline() && phone.equals(DorlatecApplication.user.mobile));
		// Empties the queue of started screens so that later started checks are not answered by
		// screens the login opened.
		while (started(screen) != null) {
			// drops the screens that the login started
		}
	}
}
