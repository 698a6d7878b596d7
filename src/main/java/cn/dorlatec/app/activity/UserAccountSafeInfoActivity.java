/*
 * Shows the account security screen and requires the user to re-enter the current password before
 * changing the password or binding a phone. Tapping either row records the chosen path in
 * isChangePwd and opens a password dialog whose buttons use this activity's click handler.
 * Confirming sends the password and the user's auth token to the server, and only an accepted
 * check opens the matching next screen. onStart fills the phone and email rows from the shared
 * user every time the screen becomes visible. onResume closes the screen when no user is signed
 * in.
 */
package cn.dorlatec.app.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

/**
 * 账号安全
 * 
 */
public class UserAccountSafeInfoActivity extends BaseActivity {
	private RelativeLayout pwd; // 修改密码
	private RelativeLayout phone;// 绑定手机
	private RelativeLayout mail; // 绑定邮箱

	private TextView tv_phone; // 手机号码
	private TextView tv_mail; // 邮箱
	View mail_line;
	// 输入密码的dialog
	public TextView tv_no;
	public EditText et_content;
	public TextView tv_yes;
	/**
	 * Set before each dialog opens and read in the server callback, so it decides which screen
	 * follows a successful check.
	 */
	boolean isChangePwd = false;
	/**
	 * Replaced on every showPwdDialog call; cancel and the request start both dismiss the most
	 * recently opened dialog.
	 */
	Dialog dialog = null; 
	@Override
	protected void initHead() {
		setHeadTitle("账号与安全");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_useraccountsafeinfo);
	}

	@Override
	protected void findViewById() {
		pwd = (RelativeLayout) findViewById(R.id.pwd);
		phone =(RelativeLayout) findViewById(R.id.phone);
		mail =(RelativeLayout) findViewById(R.id.mail);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		mail_line = findViewById(R.id.mail_line);
	}

	@Override
	protected void setUpView() {
	
	}
	
	@Override
	protected void setListener() {
		pwd.setOnClickListener(this);
		phone.setOnClickListener(this);
		mail.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.phone://绑定手机
			isChangePwd = false;
			showPwdDialog();
			break;
		case R.id.pwd://修改密码
			isChangePwd = true;
			showPwdDialog();
			break;
		// tv_yes and tv_no exist only inside the dialog, so these cases are reached only after
		// showPwdDialog has bound this handler to them.
		case R.id.tv_yes://确定
			// This local string hides the pwd layout field inside this case.
			String pwd = et_content.getText().toString();
			if(TextUtils.isEmpty(pwd)){
				et_content.setError("请输入旧密码");
				et_content.requestFocus();
			}else {
				String auth = DorlatecApplication.user.userauth;
				checkPwd(pwd,auth);
			}
			break;
		case R.id.tv_no://取消
				dialog.dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		
	}
	private  void showPwdDialog(){
		  // A new dialog is built on each tap, so the input field always starts empty.
		  dialog = new Dialog(this, R.style.CustomDialog);
		  dialog.setContentView(R.layout.dialog_changpwd);
		  dialog.show();
		  tv_no = (TextView)dialog.findViewById(R.id.tv_no);
		  et_content = (EditText) dialog.findViewById(R.id.et_content);
		  tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
		  tv_yes.setOnClickListener(this);
		  tv_no.setOnClickListener(this);
	  }
	//验证密码
	private void checkPwd(String pwd,String auth) {
		MyHttpAPIControl.newInstance().checkPwd( pwd,auth, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog closes as soon as the request starts, so after a rejected password
				// the user has to reopen it from the row.
				dialog.dismiss();
				showProgressDialog("正在验证密码");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->" + content);
				closeProgressDialog();
				Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
				}.getType();
				DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
						content, tp);
				// Only a parsed reply whose state is true lets the user continue; otherwise the
				// server message, or a generic failure text, is shown.
				if (ss != null && ss.isState()) {
					if(isChangePwd){
						//跳转到修改密码
						skipActivity(UserChangePwdActivity.class);
					}else {
						//跳转到 绑定手机
						skipActivity(UserChangePhoneActivity.class);
					}
				} else {
					MyToast.showToast(mContext, ss == null?"获取数据失败":ss.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				closeProgressDialog();
				MyToast.showNetErrorToast(mContext);
			}
		});
	} 
	@Override
	protected void onStart() {
		// Checked before the shared user is read. This runs every time the screen becomes visible,
		// so edits made on other screens appear here.
		if(DorlatecApplication.isOnline()){
			tv_phone.setText(TextUtils.isEmpty(DorlatecApplication.user.mobile)?"未绑定":DorlatecApplication.user.mobile);
			// An empty email hides both the row and its divider, unlike the phone row, which shows
			// a placeholder text instead.
			if(TextUtils.isEmpty(DorlatecApplication.user.email)){
				mail.setVisibility(View.GONE);
				mail_line.setVisibility(View.GONE);
			}else {
				tv_mail.setText(TextUtils.isEmpty(DorlatecApplication.user.email)?"未绑定":DorlatecApplication.user.email);
			}
		}
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Leaves the screen when no user is signed in at the moment it resumes.
		if(!DorlatecApplication.isOnline()){
			finish();
		}
		super.onResume();
	}

}
