/*
 * Lets the user pick phone or account/mail login. findViewById looks up the two text views before
 * setListener makes this screen their click listener. onClickEvent then opens the chosen login
 * screen.
 */
package cn.dorlatec.app.activity;

import android.view.View;
import android.widget.TextView;

import cn.dorlatec.app.R;
import cn.dorlatec.app.activity.base.BaseActivity;

/**
 * 选择登录方式：手机或账号/邮箱
 */
public class UserLoginSelectActivity extends BaseActivity {

	private TextView tv_phonelogin, tv_maillogin;

	@Override
	protected void initHead() {
		setHeadTitle("登录");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userloginselect);
	}

	@Override
	protected void findViewById() {
		tv_phonelogin = (TextView) findViewById(R.id.tv_phonelogin);
		tv_maillogin = (TextView) findViewById(R.id.tv_maillogin);
	}

	@Override
	protected void setUpView() {
	}

	@Override
	protected void setListener() {
		tv_phonelogin.setOnClickListener(this);
		tv_maillogin.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_phonelogin:
			skipActivity(UserLoginPhoneActivity.class);
			// finish takes this chooser off the back stack, so back from the login screen does not
			// return here.
			finish();
			break;
		case R.id.tv_maillogin:
			skipActivity(UserLoginMailActivity.class);
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
	}
}
