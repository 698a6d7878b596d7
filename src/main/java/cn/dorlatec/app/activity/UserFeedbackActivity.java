/*
 * Feedback form: the user types up to 140 characters and taps submit. The text is sent with the
 * app version name, the Android SDK level and, when logged in, the account's auth token and email.
 * The reply is parsed as a state/message envelope. Success shows a thank-you toast and closes the
 * screen; otherwise the text stays for another try.
 */
package cn.dorlatec.app.activity;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.dorlatec.app.util.ApplicationUtil;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

public class UserFeedbackActivity extends BaseActivity {

	// 输入框
	private EditText et_content;
	// 文字长度
	private TextView tv_length;
	// 提交
	private TextView tv_submit;

	// 可用文字
	int num = 140;

	@Override
	protected void initHead() {
		setHeadTitle("意见反馈");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userfeedback);
	}

	@Override
	protected void findViewById() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView) findViewById(R.id.tv_length);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

	}

	@Override
	protected void setUpView() {

	}

	@Override
	protected void setListener() {
		// Clicks on the submit view reach onClickEvent, which matches on the view id.
		tv_submit.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters; 150 typed would show -10 until the trim below shortens the
				// text.
				int number = num - s.length();
				tv_length.setText("" + number);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();
				// Deletes the text just before the cursor through the selection end, then resets
				// the text. Resetting re-runs this watcher, so the counter is recomputed from the
				// trimmed length.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {

		case R.id.tv_submit:
			feedback();
			break;
		}
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * 反馈
	 */
	private void feedback() {
		String content = et_content.getText().toString();
		// Empty input shows an inline error on the field and sends nothing.
		if (TextUtils.isEmpty(content)) {
			et_content.setError("请输入您的反馈意见");
			et_content.requestFocus();
		} else {
			
			String auth="";
			// Guests send empty auth and email strings; both checks read the same user object.
			if (DorlatecApplication.isOnline()) {
				auth = DorlatecApplication.user.userauth;
			}
			
			String email = "";
			if (DorlatecApplication.isOnline()) {
				email = DorlatecApplication.user.email;
			}
			
			String version=ApplicationUtil.getVersionName();
			
			// The SDK level is an int, e.g. 19, and is sent as the string "19".
			int osversion = Build.VERSION.SDK_INT;
			
			MyHttpAPIControl.newInstance().feedBack(auth, content, email,version,String.valueOf(osversion),
					new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressDialog("正在反馈");
				}

				public void onSuccess(int statusCode, String content) {
					System.out.println("content--->" + content);
					
					closeProgressDialog();
					Type type = new TypeToken<DorlatecDataBaseObj<Object>>() {
					}.getType();
					DorlatecDataBaseObj<Object> result = ParseUtils
							.Gson2Object(content, type);
					// A null parse result is shown as a network error. A false state shows the
					// server's message and leaves the screen open.
					if (result!=null&&result.isState()) {
						MyToast.showToast(mContext, "反馈成功，感谢您提出的宝贵意见。");
						finish();
					} else if (result == null) {
						MyToast.showNetErrorToast(mContext);
					} else {
						MyToast.showToast(mContext, result.getMessage());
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
}
