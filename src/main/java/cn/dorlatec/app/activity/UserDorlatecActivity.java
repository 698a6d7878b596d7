/*
 * Lets the user pick a new school from two linked lists: provinces, and the schools of the chosen
 * province. setUpView seeds the current province and school from the global user record, then
 * getMetaInfo fetches the provinces and, on success, chains a school request for the selected
 * province. Text typed in the header search box filters the loaded schools into searchSchool,
 * which is what the school list shows. Taps only change the local selection. The confirm button
 * sends univid to the server, and on success the global user record is rewritten and the user is
 * sent on to choose a department.
 */
package cn.dorlatec.app.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 修改学校
 */
public class UserDorlatecActivity extends BaseActivity {


	ListView lv_province;
	ListView lv_city;
	
	private static final int TYPE_PROVINCE = 0;
	private static final int TYPE_SCHOOL = 1;
	// 省列表
	private ArrayList<MetaBean> userProvince = new ArrayList<MetaBean>();
	// 当前的省份
	private int provinceid = 0;
	private String provinceName = "";
	// 用户学校列表
	private ArrayList<MetaBean> userSchool = new ArrayList<MetaBean>();
	/**
	 * Filtered copy of userSchool that the school adapter reads, so it must be refilled whenever
	 * userSchool is replaced.
	 */
	private ArrayList<MetaBean> searchSchool = new ArrayList<MetaBean>();
	MetaAdapter schoolAdapter;
	// 当前的学校
	private int univid = 0;
	private String dorlatecName = "";
	private String searchStr = "";
	
	@Override
	protected void initHead() {
		tv_head_title.setVisibility(View.GONE);
		et_search.setVisibility(View.VISIBLE);
		et_search.setHint("搜索学校");
		setHeadRight("确定");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userlocation);
	}

	@Override
	protected void findViewById() {
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
	}

	@Override
	protected void setUpView() {
		// Start from the saved selection so the matching rows are highlighted; a provinceid of 0
		// is replaced by the first province once the list arrives.
		provinceid = DorlatecApplication.user.provinceid;
		univid = DorlatecApplication.user.univid;
		provinceName = DorlatecApplication.user.province;
		dorlatecName = DorlatecApplication.user.univname;
		getMetaInfo("PROVINCE", "", "", TYPE_PROVINCE);
	}

	@Override
	protected void setListener() {
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Plain, case-sensitive substring match: with schools "Tech A" and "Art B", typing
				// "Tech" leaves only "Tech A". An empty string matches every name and restores the
				// full list. Nothing happens until schools are loaded and the adapter exists.
				searchStr = s.toString();
				if (userSchool != null && userSchool.size() > 0 && schoolAdapter != null) {
					searchSchool.clear();
					for(int i=0;i<userSchool.size();i++) {
						if (userSchool.get(i).name.contains(searchStr)) {
							searchSchool.add(userSchool.get(i));
						}
					}
					schoolAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_head_right:
			// Compares against the saved user record, so picking another school and then the
			// original one again counts as unchanged and skips the request.
			if (DorlatecApplication.user.univid == univid) {
				MyToast.showToast(mContext, "未修改");
				finish();
			} else {
				changeSchool();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取省份或学校列表
	 */
	private void getMetaInfo(String metaName, String metaId, String ownerId, final int flag) {
		String userauth = "";
		// The auth token is sent only while the app reports the user online; otherwise an empty
		// string goes out.
		if (DorlatecApplication.isOnline()) {
			userauth = DorlatecApplication.user.userauth;
		}
		MyHttpAPIControl.newInstance().getMetaInfo(metaName, metaId, ownerId, userauth, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showProgressDialog("获取数据中");
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->" + content);
				closeProgressDialog();
				Type tp = new TypeToken<DorlatecDataBase<MetaBean>>() {
				}.getType();
				DorlatecDataBase<MetaBean> ss = ParseUtils.Gson2Object(content, tp);
				// A null parse or a false state leaves both lists as they were, with no message.
				if (ss != null && ss.isState()) {
					switch (flag) {
					case TYPE_PROVINCE:
						userProvince = ss.getData();
						// Falls back to the first province when none is saved, so a school list
						// can still be fetched.
						if (provinceid == 0) {
							provinceid = ss.getData().get(0).id;
						}
						lv_province.setAdapter(new MetaAdapter(TYPE_PROVINCE));
						// 第一次进入
						getMetaInfo("SCHOOL", "", String.valueOf(provinceid), TYPE_SCHOOL);
						break;
					case TYPE_SCHOOL:
						userSchool = ss.getData();
						// Each school load resets the filter to the full list, whatever text is in
						// the search box.
						searchSchool.clear();
						searchSchool.addAll(userSchool);
						lv_city.setAdapter(schoolAdapter = new MetaAdapter(TYPE_SCHOOL));
						break;

					default:
						break;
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
	 * 修改学校
	 */
	private void changeSchool() {
		MyHttpAPIControl.newInstance().changeSchool(univid, DorlatecApplication.user.userauth, new AsyncHttpResponseHandler() {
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
				DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(content, tp);
				if (ss != null && ss.isState()) {
					MyToast.showToast(mContext, "修改成功！");
					// 更新本地信息
					DorlatecApplication.user.univid = univid;
					DorlatecApplication.user.univname = dorlatecName;
					// Department and class belong to the old school, so they are reset to -1 and
					// empty before the record is written and the department screen is opened.
					DorlatecApplication.user.deptid = -1;
					DorlatecApplication.user.dept = "";
					DorlatecApplication.user.classid = -1;
					DorlatecApplication.user.classname = "";
					DorlatecApplication.writeUser(null);
					finish();
					skipActivity("type", "dept", UserChangeDeptClass.class);
				} else if (ss != null) {
					MyToast.showToast(mContext, ss.getMessage());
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
	 * Serves both lists by switching on flag: TYPE_PROVINCE reads userProvince, and TYPE_SCHOOL
	 * reads searchSchool, so the school list follows the current filter. Any other flag gives an
	 * empty list.
	 */
	class MetaAdapter extends BaseAdapter {
		int flag;
		public MetaAdapter(int flag) {
			this.flag = flag;
		}
		@Override
		public int getCount() {
			int count = 0;
			switch (flag) {
			case TYPE_PROVINCE:
				count = userProvince.size();
				break;
			case TYPE_SCHOOL:
				count = searchSchool.size();
				break;
			default:
				break;
			}
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			MetaBean bean = null;
			switch (flag) {
			case TYPE_PROVINCE:
				bean = userProvince.get(position);
				break;
			case TYPE_SCHOOL:
				bean = searchSchool.get(position);
				break;
			default:
				break;
			}
			return bean;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = View.inflate(mContext, R.layout.item_pop_juese, null);
			TextView pop_text =(TextView) v.findViewById(R.id.pop_text);			
			switch (flag) {
			case TYPE_PROVINCE:
				pop_text.setText(userProvince.get(position).name);
				// The row whose id equals the current selection is red with white text, and the
				// others are white with gray text, so redrawing after a tap moves the highlight.
				if (provinceid == userProvince.get(position).id) {// 号数一样，选择字体显示
					pop_text.setBackgroundColor(getResources().getColor(R.color.red));
					pop_text.setTextColor(getResources().getColor(R.color.white));
				} else {
					pop_text.setBackgroundColor(getResources().getColor(R.color.white));
					pop_text.setTextColor(getResources().getColor(R.color.gray));
				}
				pop_text.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View view) {
						provinceid = userProvince.get(position).id;
						provinceName = userProvince.get(position).name;
						notifyDataSetChanged();
						// Clearing the box fires the search watcher, which refills searchSchool
						// from the previous province's schools until the new request returns and
						// replaces them.
						et_search.setText("");
						searchStr = "";
						getMetaInfo("SCHOOL", "", String.valueOf(provinceid), TYPE_SCHOOL);
					}
				});
				break;
			case TYPE_SCHOOL:
				pop_text.setText(searchSchool.get(position).name);
				if (univid == searchSchool.get(position).id) {// 号数一样，选择字体显示
					pop_text.setBackgroundColor(getResources().getColor(R.color.red));
					pop_text.setTextColor(getResources().getColor(R.color.white));
				} else {
					pop_text.setBackgroundColor(getResources().getColor(R.color.white));
					pop_text.setTextColor(getResources().getColor(R.color.gray));
				}
				pop_text.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View view) {
						// Only local state changes here; nothing is sent until the header's
						// confirm button is pressed.
						univid = searchSchool.get(position).id;
						dorlatecName = searchSchool.get(position).name;
						notifyDataSetChanged();
					}
				});
				break;
			default:
				break;
			}
			return v;
		}
		
	}

}
