/*
 * Password recovery by email: the user enters the registered address and submits, and the address
 * is sent to the server. On a success state, a custom dialog says a confirmation mail was sent.
 * The same onClickEvent handles the submit button and the dialog's two buttons, so the dialog and
 * its views are kept in fields.
 */
package cn.dorlatec.app.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

public class UserFindMailPwdActivity extends BaseActivity {

	// 填写邮箱
	private EditText et_mail;

	// 提交
	private TextView tv_submit;
	
	/**
	 * Null until showSentDialog runs. The tv_yes and tv_no cases use it, and those buttons exist
	 * only inside the dialog.
	 */
	Dialog dialog= null;
	public TextView tv_no;
	public TextView tv_title;
	public EditText et_content;
	public TextView tv_yes;

	@Override
	protected void initHead() {
		setHeadTitle("找回密码");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userfindmailpwd);
	}

	@Override
	protected void findViewById() {
		et_mail = (EditText) findViewById(R.id.et_pwd);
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
			String mail=et_mail.getText().toString();
			if(TextUtils.isEmpty(mail)){
				et_mail.setError("请填写您的注册邮箱");
				et_mail.requestFocus();
				// Returns instead of breaking so no request is made for an empty address.
				return;
			}
			findMailPwd(mail);
			break;
		case R.id.tv_yes:
			dialog.dismiss();
			break;
		case R.id.tv_no:
			
			dialog.dismiss();
			break;
		}
	}

	@Override
	protected void processLogic() {

	}
	/**
	 * 发送请求到服务器，通过邮箱找回密码
	 */
	private void findMailPwd(String mail){
		MyHttpAPIControl.newInstance().findMailPwd(mail, new AsyncHttpResponseHandler (){

			@Override
			public void onStart() {
				showProgressDialog("获取数据中");
			}

			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->" + content);
				
				closeProgressDialog();
				Type type = new TypeToken<DorlatecDataBaseObj<Object>>() {
				}.getType();
				DorlatecDataBaseObj<Object> result = ParseUtils
						.Gson2Object(content, type);
				// A null result means the body could not be parsed and is shown as a network
				// error; a false state shows the server's message instead of the dialog.
				if (result!=null) {
					if(result.isState()){
						showSentDialog();
					}else{
						MyToast.showToast(mContext, result.getMessage());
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
	/**
	 * Builds a new dialog on each success. It reuses the password-change layout with the input
	 * field hidden, so only the notice and two buttons show.
	 */
	private void showSentDialog(){
		dialog = new Dialog(this,
				R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_changpwd);
		dialog.show();
		tv_no = (TextView) dialog.findViewById(R.id.tv_no);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		et_content = (EditText) dialog.findViewById(R.id.et_content);
		tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
		// Both buttons route back to onClickEvent, where either one just dismisses the dialog.
		tv_yes.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		
		et_content.setVisibility(View.GONE);
		tv_title.setText("已向您的邮箱发送修改密码的确认邮件，请注意查收");
		
	}
}
