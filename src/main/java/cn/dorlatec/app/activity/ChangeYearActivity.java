/*
 * Lets the user pick an enrollment year from a list and submit it. setUpView fills the list with
 * the years 1990 to 2015 and takes the starting selection from the shared user. Tapping a row
 * changes currentYear and redraws the list so the chosen row is highlighted. The confirm button
 * compares the selection with the year captured when the activity was created and calls the server
 * only when they differ. On a successful reply, the new year is written into the shared user and
 * saved.
 */
package cn.dorlatec.app.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 修改入学年份
 *
 */
public class ChangeYearActivity extends BaseActivity {
	List<String> data = new ArrayList<String>();
	ListView lv_content;
	String currentYear = "";
	/**
	 * Captured once, when the activity object is created, with an unset year becoming an empty
	 * string, so confirm can tell whether the selection changed. Reading DorlatecApplication.user
	 * here requires a signed-in user before the activity is built.
	 */
	String userYear = TextUtils.isEmpty(DorlatecApplication.user.gradeyear)?"":DorlatecApplication.user.gradeyear;
	@Override
	protected void initHead() {
		setHeadTitle("修改入学年份");
		setHeadRight("确定");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userchangedeptclass);
	}

	@Override
	protected void findViewById() {
		lv_content = (ListView) findViewById(R.id.lv_content);
	}

	@Override
	protected void setUpView() {
		// The upper bound is exclusive, so the list holds 26 years: position 0 is 1990 and
		// position 25 is 2015.
		for (int i = 1990; i < 2016; i++) {
			data.add(String.valueOf(i));
		}
		// Can be null when the user has no year. In that case no row is highlighted and confirm
		// treats the year as unchanged.
		currentYear = DorlatecApplication.user.gradeyear;
		lv_content.setAdapter(new YearAdapter());
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_head_right://确定
			// Example: with no stored year, userYear is the empty string; if no row was tapped,
			// currentYear stays null, so the screen closes without sending a request.
			if(currentYear == null || currentYear.equals(userYear)){
				MyToast.showToast(mContext, "未修改");
				finish();
			}else{
				changeYear();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
	}

	// 修改入学年份
		private void changeYear() {
			MyHttpAPIControl.newInstance().changeYear(currentYear ,
					DorlatecApplication.user.userauth,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onStart() {
							showProgressDialog("正在修改...");
						}
						
						@Override
						public void onSuccess(int statusCode, String content) {
							System.out.println("content--->" + content);
							closeProgressDialog();
							// The payload type is Object because only the state flag and the
							// message are read.
							Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
							}.getType();
							DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
									content, tp);
							if (ss != null && ss.isState()) {
								MyToast.showToast(mContext, "修改成功！");
								// The shared user is updated only after the server accepts the
								// change, and writeUser is then called to store it.
								DorlatecApplication.user.gradeyear = currentYear;
								DorlatecApplication.writeUser(null);
								finish();
							} else {
								// ss is null when parsing failed, so a generic failure text is
								// shown instead of the server message.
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
		class YearAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row instead of reusing convertView and binds a fresh
				// click listener for this position.
				View v = View.inflate(mContext, R.layout.item_pop_juese, null);
				TextView pop_text = (TextView) v.findViewById(R.id.pop_text);
				pop_text.setText(data.get(position));
				// Highlights only the row whose text equals the current selection; every other row
				// is reset to the plain colors.
				if(currentYear != null && currentYear.equals(data.get(position))){
					pop_text.setBackgroundColor(getResources().getColor(R.color.red));
					pop_text.setTextColor(getResources().getColor(R.color.white));
				}else {
					pop_text.setBackgroundColor(getResources().getColor(R.color.white));
					pop_text.setTextColor(getResources().getColor(R.color.gray));
				}
				pop_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// notifyDataSetChanged redraws all rows, so the highlight moves from the
						// previous year to the tapped one.
						currentYear = data.get(position);
						notifyDataSetChanged();
					}
				});
				return v;
			}

		}

}
