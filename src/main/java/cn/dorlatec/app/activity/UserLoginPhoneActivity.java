/*
 * Signs a user in with a phone number and password or, when an "openid" extra is present, binds
 * that openid to the phone account. setUpView reads the extra and, in bind mode, retitles the
 * screen and hides the register and forgot-password links. login checks the inputs, calls
 * loginByPhone or bindPhone, and on a successful response saves the user through
 * DorlatecApplication.writeUser and opens MainActivity. The head-right button switches to the mail
 * screen and keeps the openid, so both screens share one bind flow.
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
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

/**
 * 手机登录操作或者绑定 *
 */
public class UserLoginPhoneActivity extends BaseActivity {

	private TextView tv_login, tv_regist, tv_forgetpwd;
	private EditText et_pwd, et_phone;

	/**
	 * Null or empty means plain login; any other value selects the bind request and bind-mode head
	 * button.
	 */
	private String openid = null;

	// 基本初始化头部
	protected void initHead() {
	}

	// 加载UI布局
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_userloginphone);
	}

	// 设置UI布局
	protected void findViewById() {
		et_pwd = (EditText) this.findViewById(R.id.et_pwd);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		tv_regist = (TextView) this.findViewById(R.id.tv_regist);
		tv_forgetpwd = (TextView) this.findViewById(R.id.tv_forgetpwd);
		tv_login = (TextView) this.findViewById(R.id.tv_login);

	}

	protected void setUpView() {
		openid = getIntent().getStringExtra("openid");
		if (TextUtils.isEmpty(openid)) {
			setHeadTitle("手机登录");
			setHeadRight("切换账号");
		} else {
			setHeadTitle("绑定账号");
			// In bind mode the head button leads to the account or mail screen rather than simply
			// switching accounts.
			setHeadRight("账号/邮箱");
			tv_regist.setVisibility(View.GONE);
			tv_forgetpwd.setVisibility(View.GONE);
		}
	}

	// 设置相应的监听等等...
	protected void setListener() {

		tv_regist.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		tv_login.setOnClickListener(this);

	}

	protected void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.tv_regist:
			skipActivity(UserRegistPhoneActivity.class);
			break;
		case R.id.tv_forgetpwd:
			// Password recovery reuses the registration screen with a "find" extra; what that
			// extra changes is decided by that screen.
			skipActivity("find", "find", UserRegistPhoneActivity.class);
			break;
		case R.id.tv_login:
			login();
			break;
		case R.id.btn_head_right:
			// The openid is passed on so the mail screen stays in bind mode, and this screen
			// finishes behind it.
			if (!TextUtils.isEmpty(openid)) {
				skipActivity("openid", openid, UserLoginMailActivity.class);
				finish();
				break;
			}
			skipActivity(UserLoginMailActivity.class);
			finish();
			break;
		}

	}

	// 处理相应的逻辑事务...
	protected void processLogic() {
	}

	/**
	 * 登录操作
	 * */
	private void login() {
		String phoneNo = et_phone.getText().toString();
		String pwd = et_pwd.getText().toString();
		// Only the length is checked: "12345" is rejected, while any 11 characters pass, digits or
		// not.
		if (TextUtils.isEmpty(phoneNo) || phoneNo.length() != 11) {
			et_phone.setError("请输入正确手机号");
			et_phone.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			et_pwd.setError("请输入密码");
			et_pwd.requestFocus();
		} else if (TextUtils.isEmpty(openid)) {
			MyHttpAPIControl.newInstance().loginByPhone(phoneNo, pwd,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							showProgressDialog("正在登录");
						};

						public void onSuccess(int statusCode, String content) {
							System.out.println("content--->" + content);
							closeProgressDialog();
							Type tp = new TypeToken<DorlatecDataBaseObj<UserInfo>>() {
							}.getType();
							DorlatecDataBaseObj<UserInfo> ss = ParseUtils
									.Gson2Object(content, tp);
							// A null response means the body could not be parsed, so a network
							// error toast is shown; a false state shows the server's message.
							if (ss != null) {
								if (ss.isState()) {
									MyToast.showToast(mContext, "登录成功！");
									// The parsed response becomes the stored user before the main
									// screen opens.
									DorlatecApplication.writeUser(ss);
									skipActivity(MainActivity.class);
									finish();
								} else {
									MyToast.showToast(mContext, ss.getMessage());
								}
							} else {
								MyToast.showNetErrorToast(mContext);
							}

						};

						public void onFailure(Throwable error) {
							closeProgressDialog();
							MyToast.showNetErrorToast(mContext);
						};
					});
		} else {
			// Arguments go in the order phone, openid, password, matching the mail screen's bind
			// call.
			MyHttpAPIControl.newInstance().bindPhone(phoneNo, openid, pwd,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							showProgressDialog("正在登录");
						};

						public void onSuccess(int statusCode, String content) {
							System.out.println("content--->" + content);
							closeProgressDialog();
							Type tp = new TypeToken<DorlatecDataBaseObj<UserInfo>>() {
							}.getType();
							DorlatecDataBaseObj<UserInfo> ss = ParseUtils
									.Gson2Object(content, tp);
							// Same outcome as plain login: success stores the user and leaves,
							// null shows a network error, otherwise the server message is shown.
							if (ss != null && ss.isState()) {
								MyToast.showToast(mContext, "登录成功！");
								DorlatecApplication.writeUser(ss);
								skipActivity(MainActivity.class);
								finish();
							} else if (ss == null) {
								MyToast.showNetErrorToast(mContext);
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						};

						public void onFailure(Throwable error) {
							closeProgressDialog();
							MyToast.showNetErrorToast(mContext);
						};
					});
		}
	}

}
