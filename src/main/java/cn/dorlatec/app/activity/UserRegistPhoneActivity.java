/*
 * Drives a two-page form for phone registration or, when the intent carries a "find" extra, for
 * password reset. On page one, checkPhoneNo asks the server about the number. On a suitable answer
 * it locks the code button for a countdown and requests an SMS code. tv_next only checks the
 * fields locally, stores phone and code, and turns to page two. Page two checks that the passwords
 * match and sends phone, code and password in one request, to registPhone or findPhonePwd.
 */
package cn.dorlatec.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.api.bean.PhoneState;
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

/**
 * 手机注册，或带 "find" 附加数据时通过手机找回密码。
 * The two pages of UserFindPwdActivity: phone number and SMS code, then the password twice.
 */
public class UserRegistPhoneActivity extends UserFindPwdActivity {

	private EditText et_phone, et_code, et_pwd, et_pwd_confirm;
	private TextView tv_getcode, tv_next, tv_submit;
	/** True when the screen recovers a password instead of registering. */
	private boolean isFind = false;
	// 第一页填写的手机号和验证码
	private String phone = "";
	private String code = "";

	@Override
	protected void initHead() {
		// Only the presence of the extra counts, not its value.
		isFind = getIntent().getStringExtra("find") != null;
		setHeadTitle(isFind ? "忘记密码" : "注册");
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		// Page 0 holds the number, the code and their buttons; page 1 holds the password fields
		// and submit. Each view is searched within its own page.
		View one = listView.get(0);
		View two = listView.get(1);
		et_phone = (EditText) one.findViewById(R.id.et_phone);
		et_code = (EditText) one.findViewById(R.id.et_code);
		tv_getcode = (TextView) one.findViewById(R.id.tv_getcode);
		tv_next = (TextView) one.findViewById(R.id.tv_next);
		et_pwd = (EditText) two.findViewById(R.id.et_pwd);
		et_pwd_confirm = (EditText) two.findViewById(R.id.et_pwd_confirm);
		tv_submit = (TextView) two.findViewById(R.id.tv_submit);
	}

	/** Registration asks for the password on its own page. */
	@Override
	protected View getViewtwo() {
		// With isFind the parent's second page is kept; otherwise registration's own layout is
		// inflated with no parent view.
		return isFind ? super.getViewtwo() : View.inflate(this, R.layout.pager_regist_enterpwd, null);
	}

	@Override
	protected void setListener() {
		tv_getcode.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_getcode:
			String phoneNo = et_phone.getText().toString();
			// Only the length is checked, 11 characters; whether they are digits is left to the
			// server.
			if (TextUtils.isEmpty(phoneNo) || phoneNo.length() != 11) {
				et_phone.requestFocus();
				et_phone.setError("手机号输入有误，请检查");
			} else {
				checkPhoneNo(phoneNo);
			}
			break;
		case R.id.tv_next:
			// phone and code are saved when the page turns. Submit sends these saved values, not
			// the current field text.
			phone = et_phone.getText().toString();
			code = et_code.getText().toString();
			if (TextUtils.isEmpty(phone) || phone.length() != 11) {
				et_phone.requestFocus();
				et_phone.setError("手机号输入有误，请检查");
			} else if (TextUtils.isEmpty(code)) {
				et_code.requestFocus();
				et_code.setError("请输入验证码");
			} else {
				// Turns the page with no server call; the code reaches the server only with the
				// submit request.
				viewpager.setCurrentItem(1);
			}
			break;
		case R.id.tv_submit:
			String pwd = et_pwd.getText().toString();
			String pwd_confirm = et_pwd_confirm.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				et_pwd.setError("请填写密码");
				et_pwd.requestFocus();
			} else if (!pwd_confirm.equals(pwd)) {
				et_pwd_confirm.setError("两次密码输入不一致，请检查");
				et_pwd_confirm.requestFocus();
			} else if (isFind) {
				findPwd(pwd);
			} else {
				regist(pwd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册，成功后如登录一样进入首页
	 */
	private void regist(String pwd) {
		MyHttpAPIControl.newInstance().registPhone(phone, code, pwd,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在注册");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						// The TypeToken subclass keeps the generic argument, so Gson builds a
						// UserInfo payload rather than a generic map.
						Type tp = new TypeToken<DorlatecDataBaseObj<UserInfo>>() {
						}.getType();
						DorlatecDataBaseObj<UserInfo> ss = ParseUtils.Gson2Object(content, tp);
						// There are three outcomes. Parsed with state true is success. A null
						// parse means the body was not the expected JSON and is shown as a network
						// error. State false shows the server's message.
						if (ss != null && ss.isState()) {
							MyToast.showToast(mContext, "注册成功！");
							// The user is saved before MainActivity opens, so the home screen
							// already sees the new login, as after a normal login.
							DorlatecApplication.writeUser(ss);
							skipActivity(MainActivity.class);
							finish();
						} else if (ss == null) {
							MyToast.showNetErrorToast(mContext);
						} else {
							MyToast.showToast(mContext, ss.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						closeProgressDialog();
						MyToast.showNetErrorToast(mContext);
					}
				});
	}

	/**
	 * 重设密码，成功后回到登录界面
	 */
	private void findPwd(String pwd) {
		MyHttpAPIControl.newInstance().findPhonePwd(phone, code, pwd,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在重设密码");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						// The reset reply's data is never read, so Object lets Gson accept any
						// payload.
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(content, tp);
						if (ss != null && ss.isState()) {
							MyToast.showToast(mContext, "密码已重设，请登录");
							finish();
						} else if (ss == null) {
							MyToast.showNetErrorToast(mContext);
						} else {
							MyToast.showToast(mContext, ss.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						closeProgressDialog();
						MyToast.showNetErrorToast(mContext);
					}
				});
	}

	/**
	 * 检查手机号：注册时须未注册，找回密码时须已注册；通过后倒计时并获取验证码
	 */
	private void checkPhoneNo(final String phoneNo) {
		MyHttpAPIControl.newInstance().checkPhoneNo(phoneNo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在验证");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<PhoneState>>() {
						}.getType();
						DorlatecDataBaseObj<PhoneState> ss = ParseUtils.Gson2Object(content, tp);
						// Order matters: a null parse and state false are handled before getData
						// is read, since the registed checks dereference it.
						if (ss == null) {
							MyToast.showNetErrorToast(mContext);
						} else if (!ss.isState()) {
							MyToast.showToast(mContext, ss.getMessage());
						} else if (ss.getData().registed && !isFind) {
							MyToast.showToast(mContext, "手机号已注册，请直接登录");
						} else if (!ss.getData().registed && isFind) {
							MyToast.showToast(mContext, "手机号未注册");
						} else {
							// The countdown starts before the code request is made, so the button
							// is locked whatever that request's outcome.
							startCount();
							UserChangePhoneActivity.getCode(UserRegistPhoneActivity.this, phoneNo);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						closeProgressDialog();
						MyToast.showNetErrorToast(mContext);
					}
				});
	}

	/** Resend lock in seconds. */
	private static int totalSeconds = 60;

	/**
	 * Created on first use and reused for later sends; onDestroy cancels it and clears the field.
	 */
	UserChangePhoneActivity.CodeCountDown codeCount = null;

	private void startCount() {
		// With totalSeconds at 60, the timer runs 60000 ms and ticks every 1000 ms.
		if (codeCount == null)
			codeCount = new UserChangePhoneActivity.CodeCountDown(tv_getcode, 1000 * totalSeconds, 1000);
		// The button shows the full count at once, before the first tick. setClickable(false)
		// blocks a second request while the count runs.
		tv_getcode.setText(getString(R.string.login_setpwd_resend, totalSeconds));
		tv_getcode.setClickable(false);
		codeCount.start();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from touching tv_getcode after the screen is gone.
		if (codeCount != null) {
			codeCount.cancel();
			codeCount = null;
		}
		super.onDestroy();
	}
}
