/*
 * Screen for posting a comment on a topic, either new or as a reply to an existing comment.
 * BaseActivity's hooks set up the header, layout, views and listeners. setUpView reads the topic
 * id and an optional CommitBean from the launching Intent. The header's right button calls
 * sendComment, which checks the text and posts it, with the user's auth token when logged in. On a
 * success reply the screen closes.
 */
package cn.dorlatec.app.activity;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.CommitBean;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

public class UserCommitActivity extends BaseActivity {

	// 输入框
	private EditText et_content;
	// 文字长度
	private TextView tv_length;
	// 成员
	private TextView tv_member;
	// 提交
	private TextView tv_submit;
	
	/**
	 * Filled from the "topicid" Intent extra in setUpView and sent with every comment.
	 */
	String topicId="";
	// 可用文字
	int num = 140;
	
	/**
	 * Comment being replied to, from the "commit" Intent extra; when null the post is a top-level
	 * comment and an empty reply id is sent.
	 */
	CommitBean commit;
	
	@Override
	protected void initHead() {
		// Bounds must be set before setCompoundDrawables, which draws a drawable only within its
		// bounds.
		Drawable img_off = getResources().getDrawable(R.drawable.icon_false);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		btn_head_left.setCompoundDrawables(img_off, null, null, null);
		setHeadTitle("评论");
		btn_head_right.setVisibility(View.VISIBLE);
		btn_head_right.setBackgroundResource(R.drawable.icon_right);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userfeedback);
		
	}

	@Override
	protected void findViewById() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView) findViewById(R.id.tv_length);
		tv_member= (TextView) findViewById(R.id.tv_member);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

	}

	@Override
	protected void setUpView() {
		et_content.setHint("请文明发言，遵守\"啊股条底线\"");
		// The layout's own submit button is hidden; posting goes through the header's right button
		// instead (see onClickEvent).
		tv_submit.setVisibility(View.GONE);
		topicId=getIntent().getStringExtra("topicid");
		commit=(CommitBean)getIntent().getSerializableExtra("commit");
		if(commit!=null){
			tv_member.setVisibility(View.VISIBLE);
			tv_member.setText("回复 : "+commit.nickname);
		}
	}

	@Override
	protected void setListener() {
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
				// Can go negative for a moment: at 141 characters the counter shows -1 before the
				// trim below runs.
				int number = num - s.length();
				tv_length.setText("" + number);
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();
				// Over the limit, the text from just before the cursor to the selection end is
				// deleted and the text is set again. setText re-runs this watcher with the shorter
				// text, so the counter settles, e.g. back to 0 at 140 characters.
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

		case R.id.btn_head_right:
			sendComment();
			break;
		}
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * 发表评论
	 */
	private void sendComment() {
		String content = et_content.getText().toString();
		// Empty input gets an inline error and focus, and no request is sent.
		if (TextUtils.isEmpty(content)) {
			et_content.setError("请输入您的评论");
			et_content.requestFocus();
		} else {
			
			String auth="";
			if (DorlatecApplication.isOnline()) {
				// Only a logged-in user contributes the userauth_top token; otherwise the auth
				// string stays empty.
				auth = DorlatecApplication.user.userauth_top;
			}
			
			MyHttpAPIControl.newInstance().commit(auth, topicId,
					commit==null?"":String.valueOf(commit.commentid), content, 0, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							showProgressDialog("正在发表评论");
						}

						public void onSuccess(int statusCode, String content) {
							System.out.println("content--->" + content);

							closeProgressDialog();
							// The reply is parsed as a generic envelope; only its state flag and
							// message are read.
							Type type = new TypeToken<DorlatecDataBaseObj<Object>>() {
							}.getType();
							DorlatecDataBaseObj<Object> result = ParseUtils
									.Gson2Object(content, type);
							// A null parse result is reported as a network error; a false state
							// shows the server's message and keeps the screen open so the text can
							// be edited.
							if (result != null && result.isState()) {
								MyToast.showToast(mContext, "评论成功，正在审核");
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
