/*
 * Backs a list of comments: each row is inflated from item_commit and filled from the CommitBean
 * at that position, and replies are shown as "name 回复 target". Tapping a row's support count sends
 * a support request when a user is online. When the parsed response reports success, that bean's
 * supports count is raised in place and the list is redrawn; otherwise the server message or a
 * network-error toast is shown. addData appends more beans. The constructor keeps the caller's
 * list reference, so the adapter and the caller share one list.
 */
package cn.dorlatec.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.CommitBean;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.util.SpanUtil;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CommitmentAdapter extends BaseAdapter {
	/**
	 * The constructor always replaces this initial list with the one passed in.
	 */
	private ArrayList<CommitBean> mComments = new ArrayList<CommitBean>();
	private Context context;

	public CommitmentAdapter(Context context,ArrayList<CommitBean> mComments) {
		this.context = context;
		this.mComments = mComments;
	}
	
	/**
	 * A null argument is ignored. New beans go at the end, so the positions of existing rows stay
	 * the same.
	 */
	public void addData(ArrayList<CommitBean> comments){
		if(comments!=null){
			mComments.addAll(comments);
			
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.item_commit, null);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_support = (TextView) v.findViewById(R.id.tv_support);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_rep);
		final CommitBean bean = mComments.get(position);
		if (bean != null) {
			// A nonzero followid marks a reply, which also reads bean.follow's nickname.
			if (bean.followid != 0) {
				// 用SpannableString拼接两种不同样式的字符串
				String nicktextone = bean.nickname +" 回复  ";
				String nicktexttwo = nicktextone + bean.follow.nickname;
				// For nickname "Amy" the text is "Amy 回复  " plus the target's name, and the span
				// from 3 to 7 covers " 回复 ", so it is styled apart from the names.
				SpannableString span = new SpannableString(
						nicktexttwo);
				// 将String类型的字符串重新设置颜色
				SpanUtil.setTextColor(span, bean.nickname.length(),
						bean.nickname.length()+4, context.getResources()
								.getColor(R.color.black));
				tv_name.setText(span);
			} else {

				tv_name.setText(bean.nickname);
			}

			tv_support.setText(String.valueOf(bean.supports));
			tv_content.setText(bean.content);
			tv_time.setText(bean.date);
			tv_support.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (DorlatecApplication.isOnline()) {
					// Sends the signed-in user's userauth_top token and the comment id as text.
					// The captured position tells support which bean to raise.
					support(DorlatecApplication.user.userauth_top,String.valueOf(bean.commentid),position);
					}else{
						MyToast.showToast(context, "请先登录");
					}
					
				}

			});

		}
		return v;
	}

	private void support(String auth,String commentid,final int position) {
		MyHttpAPIControl.newInstance().support(auth,commentid, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->"+content);
				// A TypeToken keeps the generic type at runtime. Only the state flag and message
				// are read; the payload is ignored.
				Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
				}.getType();
				DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
						content, tp);
				
				// If the response cannot be parsed, ss is null and the user gets no feedback.
				if(ss!=null&&ss.isState()){
					
						// Only the local count is raised, without re-fetching from the server.
						mComments.get(position).supports++;
						notifyDataSetChanged();
					
					
				}else if(ss!=null){
					MyToast.showToast(context, ss.getMessage());
				}
				

			}

			@Override
			public void onFailure(Throwable error) {
				MyToast.showNetErrorToast(context);
			}

		});
	}
}
