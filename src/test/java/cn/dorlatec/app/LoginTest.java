/*
 * Covers phone and mail login, the openid bind mode and the links to registration and recovery.
 * Each test types into the fields, taps login and waits for a toast. On success
 * DorlatecApplication.user holds the returned user, and started names the screen launched next.
 * Bad input is flagged on the fields before any request is made, while server refusals come back
 * as toast text.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.dorlatec.app.activity.MainActivity;
import cn.dorlatec.app.activity.UserLoginMailActivity;
import cn.dorlatec.app.activity.UserLoginPhoneActivity;
import cn.dorlatec.app.activity.UserRegistPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void phoneLoginOpensMainScreenAndOutlivesRestart() {
		Activity screen = open(UserLoginPhoneActivity.class);
		type(screen, R.id.et_phone, "13800000001");
		type(screen, R.id.et_pwd, "123456");
		click(screen, R.id.tv_login);
		waitForToast("登录成功！");
		assertEquals(MainActivity.class.getName(), started(screen));
		assertTrue(screen.isFinishing());
		assertEquals("张三", DorlatecApplication.user.nickname);

		// Clearing the static user and rerunning the application's onCreate shows that the login
		// was saved and is reloaded at start, auth included.
		DorlatecApplication.user = null;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("张三", DorlatecApplication.user.nickname);
		assertNotNull(DorlatecApplication.user.userauth);
	}

	@Test
	public void phoneLoginChecksFieldsThenShowsServerMessage() {
		Activity screen = open(UserLoginPhoneActivity.class);
		// Ten digits is one short of a mobile number, so the field is flagged without a request.
		type(screen, R.id.et_phone, "1380000000");
		type(screen, R.id.et_pwd, "123456");
		click(screen, R.id.tv_login);
		assertNotNull(view(screen, R.id.et_phone).getError());

		type(screen, R.id.et_phone, "13800000001");
		type(screen, R.id.et_pwd, "");
		click(screen, R.id.tv_login);
		assertNotNull(view(screen, R.id.et_pwd).getError());

		// A well-formed but wrong password reaches the server, and its message is shown as it is.
		type(screen, R.id.et_pwd, "wrong");
		click(screen, R.id.tv_login);
		waitForToast("密码错误");

		// With the server stopped, the same tap fails on the network and nobody is logged in.
		api.stop();
		click(screen, R.id.tv_login);
		waitForToast("网络连接失败，请检查网络");
		assertFalse(DorlatecApplication.isOnline());
	}

	@Test
	public void mailLoginTakesMailOrAccountName() {
		Activity screen = open(UserLoginMailActivity.class);
		click(screen, R.id.tv_login);
		assertNotNull(view(screen, R.id.et_account).getError());

		// The account field takes a login name as well as a mail address. lisi's password is
		// different, so 123456 is refused.
		type(screen, R.id.et_account, "lisi");
		type(screen, R.id.et_pwd, "123456");
		click(screen, R.id.tv_login);
		waitForToast("密码错误");

		type(screen, R.id.et_account, "lisi@example.com");
		type(screen, R.id.et_pwd, "654321");
		click(screen, R.id.tv_login);
		waitForToast("登录成功！");
		assertEquals("李四", DorlatecApplication.user.nickname);
		assertEquals(MainActivity.class.getName(), started(screen));
	}

	@Test
	public void bindModeKeepsOpenidAcrossScreensAndLogsIn() {
		// The openid extra switches to bind mode: the title changes, registration is hidden, and
		// the header button leads to mail login.
		Activity phone = open(UserLoginPhoneActivity.class, new Intent().putExtra("openid", "qq-42"));
		assertEquals("绑定账号", view(phone, R.id.tv_head_title).getText().toString());
		assertEquals(View.GONE, view(phone, R.id.tv_regist).getVisibility());
		click(phone, R.id.btn_head_right);
		Intent next = shadowOf(phone).getNextStartedActivity();
		assertEquals(UserLoginMailActivity.class.getName(), next.getComponent().getClassName());

		// Opening the mail screen with the intent the phone screen started shows that bind mode
		// carries over and the bound login still succeeds.
		Activity mail = open(UserLoginMailActivity.class, next);
		type(mail, R.id.et_account, "zhangsan");
		type(mail, R.id.et_pwd, "123456");
		click(mail, R.id.tv_login);
		waitForToast("登录成功！");
		assertEquals("zhangsan", DorlatecApplication.user.loginname);

		// The phone screen still works after the mail login, and a second login replaces the user.
		type(phone, R.id.et_phone, "13800000002");
		type(phone, R.id.et_pwd, "654321");
		click(phone, R.id.tv_login);
		waitFor(() -> "李四".equals(DorlatecApplication.user.nickname));
	}

	@Test
	public void loginScreensOpenRegistrationAndRecovery() {
		Activity screen = open(UserLoginPhoneActivity.class);
		click(screen, R.id.tv_regist);
		Intent regist = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserRegistPhoneActivity.class.getName(), regist.getComponent().getClassName());
		// Registration starts without the find extra, and forgot-password starts the same screen
		// with find set to "find".
		assertNull(regist.getStringExtra("find"));
		click(screen, R.id.tv_forgetpwd);
		assertEquals("find", shadowOf(screen).getNextStartedActivity().getStringExtra("find"));
	}
}
