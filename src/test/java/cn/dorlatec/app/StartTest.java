package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.dorlatec.app.activity.MainActivity;
import cn.dorlatec.app.activity.UserCenterActivity;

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
}
