/*
 * Checks start-up: the launcher entry leads to MainActivity and its user-centre button, every
 * declared activity opens with its layout in the shared frame, and the exit broadcast finishes
 * every open screen.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import cn.dorlatec.app.activity.MainActivity;
import cn.dorlatec.app.activity.UserCenterActivity;
import cn.dorlatec.app.activity.UserSetActivity;
import cn.dorlatec.app.activity.base.CommonActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensMainScreenWhoseRightButtonOpensUserCenter() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.dorlatec.app");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = open(MainActivity.class);
		assertTrue(RuntimeEnvironment.getApplication() instanceof DorlatecApplication);
		click(main, R.id.btn_head_right);
		assertEquals(UserCenterActivity.class.getName(), started(main));
	}

	@Test
	public void everyDeclaredScreenOpensWithItsLayout() throws Exception {
		// Logs in first, so screens that need a user have one.
		login("13800000001", "123456");
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo[] screens = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The manifest must declare exactly 20 activities, so this count changes whenever an
		// activity is added or removed.
		assertEquals(20, screens.length);
		for (ActivityInfo info : screens) {
			// Every screen gets type "dept", the extra UserChangeDeptClass reads in the other
			// tests.
			Activity screen = open(Class.forName(info.name).asSubclass(Activity.class), new Intent().putExtra("type", "dept"));
			ViewGroup content = (ViewGroup) screen.getWindow().getDecorView().findViewById(R.id.frame_content);
			// Exactly one child in frame_content means the screen's layout was placed in the
			// common frame.
			assertEquals(info.name, 1, content.getChildCount());
		}
	}

	@Test
	public void exitBroadcastClosesEveryOpenScreen() {
		Activity main = open(MainActivity.class);
		Activity settings = open(UserSetActivity.class);
		// The broadcast is limited to the app's package. Idling the main looper delivers it before
		// the checks run.
		main.sendBroadcast(new Intent(CommonActivity.ACTION_EXIT).setPackage(main.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
