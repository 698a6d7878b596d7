/*
 * Shows the signed-in user's profile summary and links to the profile, school, security, settings
 * and feedback screens. Each time the screen starts, initPage fills in the avatar, nickname,
 * account and school from the shared user. The certification label comes from the cached
 * certflagstring; if that is empty, it comes from a server lookup whose raw reply is then cached
 * on the user and saved. handleCertflag parses that reply and shows the name whose id equals the
 * user's certflag. onResume sends a signed-out user to the login chooser and closes this screen.
 */
package cn.dorlatec.app.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.ViewHelper;
import cn.dorlatec.api.bean.MetaBean;
import cn.dorlatec.api.bean.DorlatecDataBase;
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.util.SharedPMananger;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 个人中心
 * 
 */
public class UserCenterActivity extends BaseActivity {

	private TextView tv_schoolinfo;// 学校资料
	/**
	 * Holds the reference taken in setUpView: edits made in place on the shared user show up here,
	 * but a user object assigned later does not.
	 */
	private UserInfo user;
	private ImageView iv_head;
	private TextView tv_nickname;
	private TextView tv_account;
	private TextView tv_school;
	// 认证状态
	private TextView tv_renzheng;
	private TextView tv_feedbackinfo; // 意见反馈
	private TextView tv_setinfo;
	private TextView tv_accountinfo;
	private TextView tv_exist;//退出当前账号
	private ImageLoader loader;
	@Override
	protected void initHead() {
		setHeadTitle("个人中心");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_usercenter);
	}

	/**
	 * 获取组件
	 */
	@Override
	protected void findViewById() {
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_schoolinfo = (TextView) findViewById(R.id.tv_schoolinfo);
		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng);
		tv_feedbackinfo = (TextView) findViewById(R.id.tv_feedbackinfo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_setinfo = (TextView) findViewById(R.id.tv_setinfo);
		tv_accountinfo = (TextView) findViewById(R.id.tv_accountinfo);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_exist = (TextView) findViewById(R.id.tv_exist);
	}

	@Override
	protected void setUpView() {
		loader = ImageLoader.getInstance();
		user = DorlatecApplication.user;
	}

	@Override
	protected void setListener() {
		tv_exist.setOnClickListener(this);
		tv_schoolinfo.setOnClickListener(this);
		tv_feedbackinfo.setOnClickListener(this);
		tv_setinfo.setOnClickListener(this);
		tv_accountinfo.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.iv_head: //头像
			skipActivity(UserInfoActivity.class);
			break;
		case R.id.tv_schoolinfo://学校资料
			//跳转到学校资料的页面中
			skipActivity(UserSchoolInfoActivity.class);
			break;
		case R.id.tv_accountinfo://账号与安全
			skipActivity(UserAccountSafeInfoActivity.class);
			break;
		case R.id.tv_setinfo://设置
			skipActivity(UserSetActivity.class);
			break;
		case R.id.tv_feedbackinfo://意见反馈
			skipActivity(UserFeedbackActivity.class);
			break;
		case R.id.tv_exist://登出
			// Clears the in-memory user, overwrites the stored user entry with an empty string,
			// then closes this screen without opening another.
			DorlatecApplication.user = null;
			SharedPMananger.putString("DORLATEC_USERINFO", "");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {

	}
	private void initPage(){
		// Everything below reads user fields, so it runs only while someone is signed in; onStart
		// calls this before onResume checks for a redirect.
		if(DorlatecApplication.isOnline()){
			loader.displayImage(user.userlogo, iv_head, ViewHelper.getHeadiconImgOptions());//头像
			// Unlike the other rows, a set nickname is shown without a label prefix; only the
			// empty case gets one.
			tv_nickname.setText(TextUtils.isEmpty(DorlatecApplication.user.nickname) ? "昵称：未填写":  DorlatecApplication.user.nickname );//昵称
			tv_account.setText(TextUtils.isEmpty(user.loginname) ? "账号：未设置":"账号："+user.loginname);//账号
			tv_school.setText(TextUtils.isEmpty(user.univname) ? "学校：未设置":"学校："+user.univname );//学校
			// The request is made only when nothing is cached. Example: the first visit sends the
			// lookup, and later visits parse the stored reply.
			if(TextUtils.isEmpty(user.certflagstring)){
				// Asks for the CERTFLAG list with empty meta and owner ids.
				getMetaInfo("CERTFLAG", "", "",7);//获取当前用户认证状态
			}else {
				handleCertflag(user.certflagstring);
			}
		}	
	}
	@Override
	protected void onStart() {
		//已登录时刷新界面显示
		initPage();
		super.onStart();
	}
	@Override
	protected void onResume() {
		
		if(!DorlatecApplication.isOnline()){
			skipActivity(UserLoginSelectActivity.class);
			finish();
		}
		super.onResume();
	}

	// 获取当前用户认证状态
	private void getMetaInfo(String metaName, String metaId,
			String ownerId, final int flag) {
		// Falls back to an empty token when no user is signed in.
		String userauth = "";
		if(DorlatecApplication.isOnline()){
			userauth = DorlatecApplication.user.userauth;
		}
		MyHttpAPIControl.newInstance()
				.getMetaInfo( metaName, metaId, ownerId, userauth,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								// The reply is parsed first and then cached whatever its parsed
								// state, so later visits reuse exactly this reply.
								handleCertflag(content);
								DorlatecApplication.user.certflagstring = content;
								DorlatecApplication.writeUser(null);
							}

							@Override
							public void onFailure(Throwable error) {
								MyToast.showNetErrorToast(mContext);
							}
						});
	}
	//处理字符串
	private void handleCertflag(String flagstr) {
		// An empty name hides the label. This covers a failed parse, a false state, an empty list
		// and a missing matching id.
		String name = "";
		Type tp = new TypeToken<DorlatecDataBase<MetaBean>>() {
		}.getType();
		DorlatecDataBase<MetaBean> ss = ParseUtils.Gson2Object(flagstr, tp);
		if (ss != null && ss.isState()) {
			ArrayList<MetaBean> usertype = ss.getData();
			if (usertype != null && usertype.size() > 0) {
				for (int i = 0; i < usertype.size(); i++) {
					// Linear search in which the first entry whose id equals certflag wins.
					// Example: with entries {0, 未认证} and {1, another name} and certflag 0, the
					// label reads 未认证.
					if (usertype.get(i).id == user.certflag) {
						name = usertype.get(i).name;
						break;
					}
				}
			}
		}
		if (TextUtils.isEmpty(name)) {
			tv_renzheng.setVisibility(View.GONE);
		} else {
			tv_renzheng.setVisibility(View.VISIBLE);
			Drawable d;
			// Only the exact text 未认证 gets the red icon; any other matched name gets the green
			// one.
			if(name.equals("未认证")){
				d = getResources().getDrawable(R.drawable.icon_red_weirenzheng);//设置图标
			}else {
				d = getResources().getDrawable(R.drawable.icon_green_renzheng);//设置图标
			}
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// minimum size first; without them the icon would not appear.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tv_renzheng.setCompoundDrawables(d, null, null, null);//设置图标
			tv_renzheng.setText(name);
		}
	}
}
