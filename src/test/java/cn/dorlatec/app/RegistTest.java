/*
 * Drives UserRegistPhoneActivity in registration and recovery mode, plus the mail recovery screen.
 * The phone screen is a two-page pager: page one takes the number and the SMS code, and page two
 * takes the password pair. fetchCodeAndGoOn fills page one using the code the server issued, read
 * through api.codeFor. Registration logs the new user in and opens the main screen. Recovery only
 * resets the password and leaves nobody logged in.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.dorlatec.app.activity.MainActivity;
import cn.dorlatec.app.activity.UserFindMailPwdActivity;
import cn.dorlatec.app.activity.UserRegistPhoneActivity;
import cn.dorlatec.app.widget.VDScrollDisableViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistTest extends AppTestBase {

	/** Fills page one: the number, the code that the stand-in sent to it, then 下一步. */
	private String fetchCodeAndGoOn(Activity screen, String phone) {
		type(screen, R.id.et_phone, phone);
		click(screen, R.id.tv_getcode);
		waitForToast("验证码已发送，请查询短信");
		// Once the code is sent, the button shows a countdown of digits followed by 秒后重新发送 and
		// takes no taps.
		assertTrue(view(screen, R.id.tv_getcode).getText().toString().matches("\\d+秒后重新发送"));
		assertFalse(view(screen, R.id.tv_getcode).isClickable());
		type(screen, R.id.et_code, api.codeFor(phone));
		click(screen, R.id.tv_next);
		// Reaching page 1 does not prove the code is right: the second test gets here with a wrong
		// code and only fails on submit.
		assertEquals(1, ((VDScrollDisableViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
		return phone;
	}

	@Test
	public void registrationWithSmsCodeLogsTheNewUserIn() {
		Activity screen = open(UserRegistPhoneActivity.class);
		assertEquals("注册", view(screen, R.id.tv_head_title).getText().toString());
		fetchCodeAndGoOn(screen, "13900000009");
		type(screen, R.id.et_pwd, "secret");
		// Passwords that differ only in case count as different, and the confirm field is flagged
		// before any request.
		type(screen, R.id.et_pwd_confirm, "secreT");
		click(screen, R.id.tv_submit);
		assertEquals("两次密码输入不一致，请检查", view(screen, R.id.et_pwd_confirm).getError().toString());
		type(screen, R.id.et_pwd_confirm, "secret");
		click(screen, R.id.tv_submit);
		waitForToast("注册成功！");
		assertEquals("13900000009", DorlatecApplication.user.mobile);
		assertEquals(MainActivity.class.getName(), started(screen));
	}

	@Test
	public void registrationRefusesRegisteredNumberAndWrongCode() {
		Activity screen = open(UserRegistPhoneActivity.class);
		type(screen, R.id.et_phone, "13800000001");
		click(screen, R.id.tv_getcode);
		waitForToast("手机号已注册，请直接登录");
		// A refused number is never issued a code.
		assertNull(api.codeFor("13800000001"));

		fetchCodeAndGoOn(screen, "13900000008");
		// Types whichever of two six-digit strings differs from the issued code, so the code is
		// wrong whatever was sent.
		type(screen, R.id.et_code, "000000".equals(api.codeFor("13900000008")) ? "111111" : "000000");
		click(screen, R.id.tv_next);
		type(screen, R.id.et_pwd, "secret");
		type(screen, R.id.et_pwd_confirm, "secret");
		click(screen, R.id.tv_submit);
		waitForToast("验证码错误");
		// A wrong code creates no account and logs nobody in.
		assertFalse(DorlatecApplication.isOnline());
	}

	@Test
	public void phoneRecoverySetsNewPasswordForRegisteredNumberOnly() {
		Activity screen = open(UserRegistPhoneActivity.class, new Intent().putExtra("find", "find"));
		assertEquals("忘记密码", view(screen, R.id.tv_head_title).getText().toString());
		// In recovery mode an unregistered number is refused when the code is requested, which is
		// the reverse of registration.
		type(screen, R.id.et_phone, "13900000001");
		click(screen, R.id.tv_getcode);
		waitForToast("手机号未注册");

		fetchCodeAndGoOn(screen, "13800000001");
		type(screen, R.id.et_pwd, "newpass");
		type(screen, R.id.et_pwd_confirm, "newpass");
		click(screen, R.id.tv_submit);
		waitForToast("密码已重设，请登录");
		assertTrue(screen.isFinishing());
		assertFalse(DorlatecApplication.isOnline());
		// Logging in with the new password shows that the reset reached the server.
		login("13800000001", "newpass");
	}

	@Test
	public void mailRecoveryConfirmsOnlyForRegisteredMail() {
		Activity screen = open(UserFindMailPwdActivity.class);
		// On this screen the mail address goes into et_pwd.
		type(screen, R.id.et_pwd, "nobody@example.com");
		click(screen, R.id.tv_submit);
		waitForToast("该邮箱未注册");

		type(screen, R.id.et_pwd, "zhangsan@example.com");
		click(screen, R.id.tv_submit);
		// The request runs off the click, so the test waits for the confirmation dialog and its
		// title.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("已向您的邮箱发送修改密码的确认邮件，请注意查收",
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.tv_yes).performClick();
		assertFalse(dialog.isShowing());
	}
}
