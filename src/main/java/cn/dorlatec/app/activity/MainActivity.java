/*
 * Home screen that only sets its header. Tapping the header's right button opens the user centre;
 * the other BaseActivity steps are left empty and any other click is ignored.
 */
package cn.dorlatec.app.activity;

import android.view.View;

import cn.dorlatec.app.R;
import cn.dorlatec.app.activity.base.BaseActivity;

/**
 * 首页：头部右侧按钮进入个人中心
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void initHead() {
		setHeadTitle("首页");
		setHeadRight("我的");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setUpView() {
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.btn_head_right) {
			skipActivity(UserCenterActivity.class);
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
	}
}
