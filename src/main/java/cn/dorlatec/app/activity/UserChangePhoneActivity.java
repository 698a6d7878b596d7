/*
 * Binds a phone number to the account, or changes it when one is already stored. Getting a code
 * runs three steps: local checks on the number, a server check that it is not yet registered, then
 * the 60-second countdown on the button together with the SMS request. Submitting sends the
 * number, the code and the auth token, and on success stores the new number in
 * DorlatecApplication.user and persists it. getCode and CodeCountDown are static and take the
 * screen or button they act on, so other screens can share them.
 */
package cn.dorlatec.app.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.PhoneState;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.activity.base.CommonActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

public class UserChangePhoneActivity extends BaseActivity {

	private EditText et_phone, et_code;
	private TextView tv_service, tv_getcode, tv_next;
	/**
	 * Holds the DorlatecApplication.user reference taken when this activity was created.
	 */
	UserInfo user = DorlatecApplication.user;

	@Override
	protected void initHead() {
		
		// An empty stored mobile means first-time binding; the same test picks the bind or change
		// wording when the form is submitted.
		if(TextUtils.isEmpty(user.mobile)){
			setHeadTitle("绑定手机号");
		}else{
			setHeadTitle("修改手机号");
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userchangephone);
	}

	@Override
	protected void findViewById() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void setUpView() {

	}

	@Override
	protected void setListener() {
		tv_next.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_getcode:
			String phoneNo = et_phone.getText().toString();
			// Only the length is checked, not the digits: a 10-character entry is rejected, and
			// any 11 characters pass on to the server.
			if (TextUtils.isEmpty(phoneNo) || phoneNo.length() != 11) {
				et_phone.requestFocus(); 
				et_phone.setError("手机号输入有误，请检查");
			} else {
				// Typing the number already stored gives a toast and no request, so no code is
				// sent.
				if (phoneNo.equals(DorlatecApplication.user.mobile)) {
					MyToast.showToast(getApplicationContext(), "手机号未改变");
				} else {
					checkPhoneNo(phoneNo);
				}
			}
			break;
		case R.id.tv_next:
			String phone = et_phone.getText().toString();
			String code = et_code.getText().toString();
			if (TextUtils.isEmpty(phone) || phone.length() != 11) {
				et_phone.requestFocus(); 
				et_phone.setError("手机号输入有误，请检查");
			} else {
				if (TextUtils.isEmpty(code)) {
					et_code.requestFocus(); 
					et_code.setError("请输入验证码");
				} else {
					// isBind comes from the stored mobile at submit time, not from what was typed.
					changePhone(phone, code, TextUtils.isEmpty(user.mobile));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * Asks for the SMS code, with the screen's progress dialog and toasts; the registration screen
	 * uses it too.
	 */
	static void getCode(final CommonActivity screen, String phoneNo) {
		MyHttpAPIControl.newInstance().getCode(phoneNo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						screen.showProgressDialog("正在获取验证码");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						screen.closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils
								.Gson2Object(content, tp);
						// Only a successful send gets the confirmation toast; the caller starts
						// the countdown before this request goes out.
						if (ss != null && ss.isState()) {
							MyToast.showToast(screen, "验证码已发送，请查询短信");
						} else if (ss != null) {
							MyToast.showToast(screen, ss.getMessage());
						} else {
							MyToast.showNetErrorToast(screen);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						screen.closeProgressDialog();
						MyToast.showNetErrorToast(screen);
					}
				});
	}

	/**
	 * phone is read inside the success callback, so the stored value is the number that was
	 * submitted, not the field's later contents.
	 */
	private void changePhone(String phone, String code, final boolean isBind) {
		MyHttpAPIControl.newInstance().changePhone(phone, code,
				user.userauth, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgressDialog(isBind ? "绑定中" : "修改中");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils
								.Gson2Object(content, tp);
						if (ss != null) {
							if (ss.isState()) {
								MyToast.showToast(mContext, isBind ? "绑定成功"
										: "修改成功");
								// Writes to DorlatecApplication.user directly; the user field
								// points at the same object unless the global was replaced after
								// this screen opened.
								DorlatecApplication.user.mobile = phone;
								DorlatecApplication.writeUser(null); //再写入登陆信息
								UserChangePhoneActivity.this.finish();
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						} else {
							MyToast.showNetErrorToast(mContext);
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
	 * Countdown length in seconds, used both for the timer duration and for the first label shown
	 * before the first tick.
	 */
	private static int totalSeconds = 60;

	private void startCount() {
		// The timer is built once per screen and reused for later sends.
		if (codeCount == null)
			codeCount = new CodeCountDown(tv_getcode, 1000 * totalSeconds, 1000);
		tv_getcode
				.setText(getString(R.string.login_setpwd_resend, totalSeconds));
		// Blocks further taps until onFinish makes the button clickable again.
		tv_getcode.setClickable(false);
		codeCount.start();
	}

	CodeCountDown codeCount = null;

	/**
	 * Counts down on the given get-code button; the registration screen uses it too.
	 */
	static class CodeCountDown extends CountDownTimer {

		private final TextView tv_getcode;

		public CodeCountDown(TextView tv_getcode, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.tv_getcode = tv_getcode;
		}

		@Override
		public void onFinish() {

			tv_getcode.setText("重新发送");
			tv_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down: with 59,400 ms left the label shows 59.
			int count = (int) (millisUntilFinished / 1000);
			tv_getcode.setText(tv_getcode.getContext().getString(R.string.login_setpwd_resend, count));
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling stops ticks from writing to the button after the screen is gone. Clearing the
		// field means a later startCount builds a new timer.
		if (codeCount != null) {
			codeCount.cancel();
			codeCount = null;
		}
		super.onDestroy();
	}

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
						DorlatecDataBaseObj<PhoneState> ss = ParseUtils
								.Gson2Object(content, tp);
						if (ss != null) {
							if (ss.isState()) {
								PhoneState state = ss.getData();
								// A number that is already registered cannot be used. Only an
								// unregistered one starts the countdown and the code request.
								if (state.registed) {
									MyToast.showToast(mContext, "手机号已注册，不可使用");
								} else {
									startCount();
									getCode(UserChangePhoneActivity.this, phoneNo); 
								}
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						} else {
							MyToast.showNetErrorToast(mContext);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						closeProgressDialog();
						MyToast.showNetErrorToast(mContext);
					}
				});
	}
}
