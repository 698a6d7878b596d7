/*
 * Provides a shared screen shell: a header bar with a back button, a title, a search box and a
 * right button, plus a content frame that each subclass fills. onCreate inflates the shell, wires
 * the header buttons to this activity, and then runs the subclass hooks in a fixed order through
 * initView. setContentView and findViewById are redirected to the content frame, so subclass
 * layouts and lookups stay inside it.
 */
package cn.dorlatec.app.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorlatec.app.R;

public abstract class BaseActivity extends CommonActivity implements View.OnClickListener {
	protected RelativeLayout head_layout;
	protected TextView btn_head_left;
	protected TextView tv_head_title;
	protected TextView btn_head_right;
	protected EditText et_search;
	
	protected LinearLayout ll_frame;
	private LinearLayout layout_content;
	
	protected View contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version because the override below inserts into layout_content,
		// which has not been found yet.
		super.setContentView(R.layout.zfw_baseact_layout);
		ll_frame = (LinearLayout) super.findViewById(R.id.ll_frame);
		head_layout = (RelativeLayout) super.findViewById(R.id.head_layout);
		tv_head_title = (TextView) super.findViewById(R.id.tv_head_title);
		btn_head_left = (TextView) super.findViewById(R.id.btn_head_left);
		btn_head_right = (TextView) super.findViewById(R.id.btn_head_right);
		et_search = (EditText)super.findViewById(R.id.et_search);
		btn_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
		layout_content = (LinearLayout) super.findViewById(R.id.frame_content);
		// Runs last because the hooks use the header views and layout_content assigned above.
		initView();
	}

	@Override
	public void setContentView(int layoutResID) {
		contentView = getLayoutInflater().inflate(layoutResID, null);
		layout_content.removeAllViews();
		layout_content.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	/**
	 * loadViewLayout must set the content layout before findViewById() runs, because lookups
	 * search contentView, which is null until then.
	 */
	public void initView() {
		initHead();
		loadViewLayout();
		findViewById();
		setUpView();
		setListener();
		processLogic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_head_left:
			finish();
			break;

		default:
			// Every other click routed here, including the right header button, goes to the
			// subclass.
			onClickEvent(v);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterListener();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	//需要重写的方法，设置头部信息
	protected abstract void initHead();
	//需要重写的方法，初始化布局
	protected abstract void loadViewLayout();
	//需要重写的方法，初始化View
	protected abstract void findViewById();
	
	protected abstract void setUpView();
	//点击事件
	protected abstract void onClickEvent(View view);
	
	protected abstract void setListener();
	
	protected abstract void processLogic();
	
	protected void setHeadRight(String text) {
		btn_head_right.setVisibility(View.VISIBLE);
		btn_head_right.setText(text);
	}
	
	protected void setHeadTitle(String text) {
		tv_head_title.setText(text);
	}
}
