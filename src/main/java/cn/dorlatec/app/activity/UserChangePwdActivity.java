/*
 * Changes the signed-in user's password once the two entries match. On success it logs the user
 * out by dropping the in-memory user and the stored copy.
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
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.util.SharedPMananger;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

public class UserChangePwdActivity extends BaseActivity {

	private EditText et_pwd,et_pwd_confirm;
	private TextView tv_submit;
	
	@Override
	protected void initHead() {
		setHeadTitle("修改密码");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userchangepwd);
	}

	@Override
	protected void findViewById() {
		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setUpView() {
		
	}

	@Override
	protected void setListener() {
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			String pwd=et_pwd.getText().toString();
			String pwd_confirm = et_pwd_confirm.getText().toString();
			// An empty password is refused first. The match is checked only once it is filled, and
			// an empty confirmation counts as a mismatch.
			if(TextUtils.isEmpty(pwd)){
				et_pwd.setError("请填写密码"); 
				et_pwd.requestFocus();
			}else{
				if (!pwd_confirm.equals(pwd)) {
					et_pwd_confirm.setError("两次密码输入不一致，请检查"); 
					et_pwd_confirm.requestFocus();
				}else{
					changePwd(pwd);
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

	
	private void changePwd(String pwd) {
		// The request carries only the new password and the current auth token.
		String auth = DorlatecApplication.user.userauth;
		MyHttpAPIControl.newInstance().changePwd(pwd, auth,
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgressDialog("正在修改密码");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->" + content);
				closeProgressDialog();
				Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
				}.getType();
				DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(content, tp);
				if (ss != null){
					if (ss.isState()) {
						MyToast.showToast(mContext, "修改成功，请重新登录！");
						// Clearing both the global user and the saved "DORLATEC_USERINFO" string
						// removes the old session from memory and from storage, which is why the
						// toast asks the user to log in again.
						DorlatecApplication.user = null;
						SharedPMananger.putString("DORLATEC_USERINFO", "");
						UserChangePwdActivity.this.finish();
					} else {
						MyToast.showToast(mContext, ss.getMessage());
					}
				}else{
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
