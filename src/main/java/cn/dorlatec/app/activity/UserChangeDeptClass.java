/*
 * Lets the signed-in user pick a new department (type "dept") or class (any other type) from a
 * server list and submit it. setUpView puts the parent id into id: the school for departments, the
 * department for classes. processLogic requests the list under that parent, then reuses id and
 * name for the selection, starting with the user's current entry. MetaAdapter shows the loaded
 * rows, highlights the one matching id and moves id and name on tap. The head's right button calls
 * changeDept or changeClass only when id differs from the stored value, and on success they write
 * the result into DorlatecApplication.user and persist it.
 */
package cn.dorlatec.app.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.MetaBean;
import cn.dorlatec.api.bean.DorlatecDataBase;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserChangeDeptClass extends BaseActivity {

	/**
	 * Set from the "type" extra; only the exact value "dept" selects department mode, and every
	 * other value means class mode.
	 */
	String pagetype = "";
	ListView lv_content;
	
	@Override
	protected void initHead() {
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
		pagetype = getIntent().getStringExtra("type");
		// In class mode the parent for the list is the user's current department, so only classes
		// of that department are offered.
		if (pagetype.equals("dept")) {
			id = DorlatecApplication.user.univid;
			setHeadTitle(DorlatecApplication.user.univname);
		} else {
			id = DorlatecApplication.user.deptid;
			setHeadTitle(DorlatecApplication.user.dept);
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_head_right:
			if (pagetype.equals("dept")) {
				// Compares against whatever id holds now. If no row was tapped, it still holds the
				// user's current entry from processLogic.
				if (DorlatecApplication.user.deptid == id) {
					MyToast.showToast(mContext, "未修改");
					this.finish();
				} else {
					changeDept();
				}
			} else {
				// Class mode compares against classid; equal ids mean there is nothing to send, so
				// the screen just closes.
				if (DorlatecApplication.user.classid == id) {
					MyToast.showToast(mContext, "未修改");
					this.finish();
				} else {
					changeClass();
				}
			}
			break;
		default:
			break;
		}
	}

	// Holds the owner id while loading, then the currently selected entry
	private int id = -1;
	/**
	 * Name of the selected entry, saved into the user record together with id when the change
	 * succeeds.
	 */
	private String name = "";

	@Override
	protected void processLogic() {
		String metaName;
		if (pagetype.equals("dept")) {
			metaName = "DEPT";
		} else {
			metaName = "CLASS";
		}
		// The pid string is built here from the parent id before id is overwritten below, so the
		// request keeps the parent even though the response arrives later.
		getMetaInfo(metaName, "", id + "");
		// From here id and name hold the selected entry, starting with the user's current one.
		if (pagetype.equals("dept")) {
			id = DorlatecApplication.user.deptid;
			name = DorlatecApplication.user.dept;
		} else {
			id = DorlatecApplication.user.classid;
			name = DorlatecApplication.user.classname;
		}
	}

	private void getMetaInfo(String metaName, String metaId, String pid) {
		String auth = "";
		// When offline the request goes out with an empty auth string instead of the user's token.
		if (DorlatecApplication.isOnline()) {
			auth = DorlatecApplication.user.userauth;
		}
		MyHttpAPIControl.newInstance().getMetaInfo(metaName, metaId, pid,
				auth, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgressDialog("获取数据中");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();

						// The TypeToken keeps the generic type so Gson can build
						// DorlatecDataBase<MetaBean> with its list payload.
						Type tp = new TypeToken<DorlatecDataBase<MetaBean>>() {
						}.getType();
						DorlatecDataBase<MetaBean> ss = ParseUtils.Gson2Object(
								content, tp);

						// A null parse or a false state leaves the list as it was and shows no
						// message.
						if (ss != null && ss.isState()) {
							data = ss.getData();
							// A fresh adapter replaces any earlier one; an empty result then asks
							// the user to go back and choose a different school or department.
							lv_content.setAdapter(new MetaAdapter());
							if (data == null || data.size() <= 0) {
								if (pagetype.equals("dept")) {
									MyToast.showToast(mContext, "该校暂无院系信息，请重新选择学校");
								} else {
									MyToast.showToast(mContext, "该院暂无班级信息，请重新选择院系");
								}
							}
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
	 * Sends the selected department id. On success the class is reset to 0 and an empty name
	 * because it belonged to the old department. The user is saved and this screen reopens in
	 * class mode ("cls") so a class can be picked under the new department.
	 */
	private void changeDept() {
		MyHttpAPIControl.newInstance().changeDept(id,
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

						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
								content, tp);

						if (ss != null && ss.isState()) {
							MyToast.showToast(mContext, "修改成功！");
							DorlatecApplication.user.deptid = id;
							DorlatecApplication.user.dept = name;
							DorlatecApplication.user.classid = 0;
							DorlatecApplication.user.classname = "";
							DorlatecApplication.writeUser(null);
							UserChangeDeptClass.this.finish();
							skipActivity("type", "cls",
									UserChangeDeptClass.class);
						} else if (ss != null) {
							MyToast.showToast(mContext, ss.getMessage());
						} else {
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
	 * Same request pattern as changeDept, but only the class fields change and the screen simply
	 * closes on success.
	 */
	private void changeClass() {
		MyHttpAPIControl.newInstance().changeClass(id,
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

						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
								content, tp);

						if (ss != null && ss.isState()) {
							MyToast.showToast(mContext, "修改成功！");
							DorlatecApplication.user.classid = id;
							DorlatecApplication.user.classname = name;
							DorlatecApplication.writeUser(null);
							UserChangeDeptClass.this.finish();
						} else if (ss != null) {
							MyToast.showToast(mContext, ss.getMessage());
						} else {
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
	 * Rows from the last successful list response; MetaAdapter reads this field directly on every
	 * call.
	 */
	private ArrayList<MetaBean> data = new ArrayList<MetaBean>();

	class MetaAdapter extends BaseAdapter {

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
			// Position serves as the row id; the server ids are compared in getView instead.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = View.inflate(mContext, R.layout.item_pop_juese, null);
			TextView pop_text = (TextView) v.findViewById(R.id.pop_text);
			pop_text.setText(data.get(position).name);
			// Highlight rule: red background with white text where the row's server id equals the
			// current selection, white with gray otherwise. Before any tap that row is the user's
			// own department or class.
			if (id == data.get(position).id) {
				pop_text.setBackgroundColor(getResources().getColor(
						R.color.red));
				pop_text.setTextColor(getResources().getColor(R.color.white));
			} else {
				pop_text.setBackgroundColor(getResources().getColor(
						R.color.white));
				pop_text.setTextColor(getResources().getColor(R.color.gray));
			}

			pop_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap moves the selection, and notifyDataSetChanged redraws the rows so the
					// highlight follows. Nothing is sent until the head button is pressed.
					id = data.get(position).id;
					name = data.get(position).name;
					notifyDataSetChanged();
				}
			});

			return v;
		}
	}

}
