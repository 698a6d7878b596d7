/*
 * Checks the user centre. Logged out, it hands over to the login choice and closes. Logged in, it
 * shows the name, the account and a certification badge that arrives later, links to the profile
 * and school info, and logout clears the saved user.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.dorlatec.app.activity.UserCenterActivity;
import cn.dorlatec.app.activity.UserInfoActivity;
import cn.dorlatec.app.activity.UserLoginPhoneActivity;
import cn.dorlatec.app.activity.UserLoginSelectActivity;
import cn.dorlatec.app.activity.UserSchoolInfoActivity;
import cn.dorlatec.app.util.SharedPMananger;

import org.junit.Test;

public class UserCenterTest extends AppTestBase {

	@Test
	public void loggedOutUserCenterAsksHowToLogIn() {
		Activity center = open(UserCenterActivity.class);
		// Without a user the centre never stays open: it starts the login choice and finishes.
		assertEquals(UserLoginSelectActivity.class.getName(), started(center));
		assertTrue(center.isFinishing());

		Activity select = open(UserLoginSelectActivity.class);
		click(select, R.id.tv_phonelogin);
		assertEquals(UserLoginPhoneActivity.class.getName(), started(select));
		assertTrue(select.isFinishing());
	}

	@Test
	public void userCenterShowsUserWithCertificationBadge() {
		login("13800000001", "123456");
		Activity center = open(UserCenterActivity.class);
		assertEquals("张三", view(center, R.id.tv_nickname).getText().toString());
		assertEquals("账号：zhangsan", view(center, R.id.tv_account).getText().toString());
		// The badge only appears after its request returns, so the test waits for it.
		waitFor(() -> view(center, R.id.tv_renzheng).getVisibility() == View.VISIBLE);
		assertEquals("未认证", view(center, R.id.tv_renzheng).getText().toString());
		click(center, R.id.iv_head);
		assertEquals(UserInfoActivity.class.getName(), started(center));
		click(center, R.id.tv_schoolinfo);
		assertEquals(UserSchoolInfoActivity.class.getName(), started(center));

		// Logging in as the second account replaces the user, and a new centre then shows 实名认证.
		login("13800000002", "654321");
		Activity verified = open(UserCenterActivity.class);
		waitFor(() -> "实名认证".equals(view(verified, R.id.tv_renzheng).getText().toString()));
	}

	@Test
	public void logoutForgetsTheUser() {
		login("13800000001", "123456");
		Activity center = open(UserCenterActivity.class);
		click(center, R.id.tv_exist);
		assertFalse(DorlatecApplication.isOnline());
		// Logout stores an empty string under the key instead of removing it, so the read returns
		// "" rather than the null default.
		assertEquals("", SharedPMananger.getString("DORLATEC_USERINFO", null));
		assertTrue(center.isFinishing());
	}
}
