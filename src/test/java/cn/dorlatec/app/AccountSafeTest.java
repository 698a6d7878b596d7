/*
 * Checks the account safety flows end to end against the local API server. It covers the
 * old-password gate before password and phone changes, the new-password form, and changing the
 * phone number with an SMS code. Each test logs in first, drives screens by typing and clicking,
 * and waits for the toasts that server replies produce. A screen launched by a click is not run:
 * started confirms the launch, then open builds that screen directly.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.dorlatec.app.activity.UserAccountSafeInfoActivity;
import cn.dorlatec.app.activity.UserChangePhoneActivity;
import cn.dorlatec.app.activity.UserChangePwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountSafeTest extends AppTestBase {

	/** Opens the row's old-password dialog and sends the password. */
	private static void checkOldPassword(Activity screen, int row, String pwd) {
		click(screen, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_content)).setText(pwd);
		dialog.findViewById(R.id.tv_yes).performClick();
	}

	@Test
	public void oldPasswordThenNewPasswordLogsOut() {
		login("13800000001", "123456");
		Activity safe = open(UserAccountSafeInfoActivity.class);
		assertEquals("13800000001", view(safe, R.id.tv_phone).getText().toString());
		checkOldPassword(safe, R.id.pwd, "654321");
		waitForToast("密码错误");
		checkOldPassword(safe, R.id.pwd, "123456");
		waitFor(() -> UserChangePwdActivity.class.getName().equals(started(safe)));

		Activity change = open(UserChangePwdActivity.class);
		// Submitting with empty fields must set an error locally, before any request.
		click(change, R.id.tv_submit);
		assertNotNull(view(change, R.id.et_pwd).getError());
		type(change, R.id.et_pwd, "abcdef");
		type(change, R.id.et_pwd_confirm, "abcdef");
		click(change, R.id.tv_submit);
		waitForToast("修改成功，请重新登录！");
		assertFalse(DorlatecApplication.isOnline());
		assertTrue(change.isFinishing());
		// Logging in with the new password confirms the server stored it.
		login("13800000001", "abcdef");
	}

	@Test
	public void phoneIsChangedWithSmsCode() {
		login("13800000001", "123456");
		Activity safe = open(UserAccountSafeInfoActivity.class);
		checkOldPassword(safe, R.id.phone, "123456");
		waitFor(() -> UserChangePhoneActivity.class.getName().equals(started(safe)));

		Activity change = open(UserChangePhoneActivity.class);
		assertEquals("修改手机号", view(change, R.id.tv_head_title).getText().toString());
		type(change, R.id.et_phone, "13800000001");
		click(change, R.id.tv_getcode);
		// The logged-in user's own number is rejected locally, so the toast is already there
		// without waiting.
		assertEquals("手机号未改变", toast());
		type(change, R.id.et_phone, "13800000002");
		click(change, R.id.tv_getcode);
		waitForToast("手机号已注册，不可使用");

		type(change, R.id.et_phone, "13700000007");
		click(change, R.id.tv_getcode);
		waitForToast("验证码已发送，请查询短信");
		assertFalse(view(change, R.id.tv_getcode).isClickable());
		// codeFor reads the code the server issued for that number, standing in for the SMS.
		type(change, R.id.et_code, api.codeFor("13700000007"));
		click(change, R.id.tv_next);
		waitForToast("修改成功");
		assertEquals("13700000007", DorlatecApplication.user.mobile);
		login("13700000007", "123456");
	}
}
