/*
 * Signs a user in with an account and password or, when an "openid" extra is present, binds that
 * openid to the account instead. setUpView reads the extra and, in bind mode, changes the title
 * and head button and hides the register and forgot-password links. login checks both fields,
 * calls loginByMail or bindMail, and on a successful response stores the user through
 * DorlatecApplication.writeUser and opens MainActivity. The head-right button switches to the
 * phone screen and passes the openid along.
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
 * 邮箱登录或者绑定
 * */
public class UserLoginMailActivity extends BaseActivity {

	private TextView tv_login, tv_regist, tv_forgetpwd;
	private EditText et_pwd, et_account;

	/**
	 * Null or empty means plain login; any other value puts both login and the head button into
	 * bind mode.
	 */
	private String openid = null;

	// 基本初始化头部
	protected void initHead() {
	}

	// 加载UI布局
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userloginmail);

	}

	// 设置UI布局
	protected void findViewById() {
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		et_account = (EditText) findViewById(R.id.et_account);

	}

	protected void setUpView() {
		openid = getIntent().getStringExtra("openid");
		if (TextUtils.isEmpty(openid)) {
			setHeadTitle("账号登录");
			setHeadRight("切换账号");
		} else {
			setHeadTitle("绑定账号");
			setHeadRight("手机账号");
			tv_regist.setVisibility(View.GONE);
			tv_forgetpwd.setVisibility(View.GONE);
		}
	}

	// 设置相应的监听等等...
	protected void setListener() {

		// All three links go through the base class listener and end up in onClickEvent.
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);

	}

	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_regist:
			skipActivity(UserRegistPhoneActivity.class);
			break;
		case R.id.tv_forgetpwd:
			// The mail screen sends forgotten passwords to its own recovery screen, unlike the
			// phone screen.
			skipActivity(UserFindMailPwdActivity.class);
			break;
		case R.id.tv_login:
			login();
			break;
		case R.id.btn_head_right:
			// The openid is handed on so the phone screen opens in bind mode as well; this screen
			// then finishes so it is not left beneath it.
			if (!TextUtils.isEmpty(openid)) {
				skipActivity("openid", openid, UserLoginPhoneActivity.class);
				finish();
				break;
			}

			skipActivity(UserLoginPhoneActivity.class);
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
		String account = et_account.getText().toString();
		String pwd = et_pwd.getText().toString();
		// The account is checked first, so an empty account stops before the password is checked,
		// and focus moves to the first empty field.
		if (TextUtils.isEmpty(account)) {
			et_account.setError("请输入您 的账号");
			et_account.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			et_pwd.setError("请输入密码");
			et_pwd.requestFocus();
		} else if (TextUtils.isEmpty(openid)) {
			MyHttpAPIControl.newInstance().loginByMail(account, pwd,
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
							if (ss != null && ss.isState()) {
								MyToast.showToast(mContext, "登录成功！");
								// The parsed response is stored as the current user before
								// MainActivity opens.
								DorlatecApplication.writeUser(ss);
								skipActivity(MainActivity.class);
								finish();
							} else {
								// A null response or an empty message falls back to a generic
								// text, whereas the bind branch shows the network toast for null.
								MyToast.showToast(mContext,
										ss == null || TextUtils.isEmpty(ss.getMessage()) ? "获取数据失败"
												: ss.getMessage());
							}
						};

						public void onFailure(Throwable error) {
							closeProgressDialog();
							MyToast.showNetErrorToast(mContext);
						};
					});
		} else {
			// Arguments go in the order account, openid, password.
			MyHttpAPIControl.newInstance().bindMail(account, openid, pwd,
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
