/*
 * Lets the user pick a province and then a city from two lists loaded from the server, and saves
 * the pair as the user's place of residence. Setup copies the current user's ids and names into
 * the selection fields and requests the province list. Each successful province response then
 * requests the cities of the selected province. The search box in the head filters the loaded
 * cities into searchCity, which is the list the city adapter shows. The head-right button sends
 * the chosen ids, and on success the same values are written back to the shared user object.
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
 * 用户居住地修改界面
 * 
 * */
public class UserLocationActivity extends BaseActivity {

	/**
	 * lv_province shows userProvince and lv_city shows searchCity; both use MetaAdapter with a
	 * different flag.
	 */
	ListView lv_city, lv_province;
	/**
	 * These flags are passed to getMetaInfo and MetaAdapter to choose which list a response fills
	 * or an adapter reads.
	 */
	private final static int TYPE_PROVINCE=0;
	private final static int TYPE_CITY=1;
	private ArrayList<MetaBean> userProvince = new ArrayList<MetaBean>();	//省份数据
	/**
	 * 0 means no province is chosen yet, and the first province response then picks its first
	 * entry.
	 */
	private int provinceid=0;	//选择的省份标识
	private String provinceName="";	//选择的省份名字
	private ArrayList<MetaBean> userCity = new ArrayList<MetaBean>();	//地区数据
	/**
	 * The city list always draws from this list, never from userCity directly; it is refilled on
	 * each city load and on each search-text change.
	 */
	private ArrayList<MetaBean> searchCity= new ArrayList<MetaBean>();	//搜索之后的地区数据
	/**
	 * Compared with row ids to highlight the chosen city; it is reset to 0 when a different
	 * province is tapped.
	 */
	private int cityid=0;	//选择的地区标识
	private String cityName="";	//选择的地区名字
	private String searchStr="";	//输入的搜索匹配数据
	MetaAdapter cityAdapter;
		
	@Override
	protected void initHead() {
		// The head title is hidden so the search box takes its place.
		tv_head_title.setVisibility(View.GONE);
		et_search.setVisibility(View.VISIBLE);
		et_search.setHint("搜索地区");
		setHeadRight("确定");
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_userlocation);
	}

	protected void findViewById() {
		lv_province=(ListView) this.findViewById(R.id.lv_province);
		lv_city=(ListView) this.findViewById(R.id.lv_city);
	}

	@Override
	protected void setUpView() {
		// Seeds the selection from the logged-in user so the current residence is highlighted;
		// DorlatecApplication.user must be set before this screen opens.
		provinceid=DorlatecApplication.user.provinceid;
		cityid=DorlatecApplication.user.cityid;
		provinceName=DorlatecApplication.user.province;
		cityName=DorlatecApplication.user.city;
		// Starts the chain: the city list is only requested after the province response arrives.
		getMetaInfo("PROVINCE","","",TYPE_PROVINCE);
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
				searchStr=s.toString();
				// Before the first city response there is nothing to filter, so the text is only
				// stored.
				if(userCity==null||userCity.size()<=0||cityAdapter==null)
					return;
				searchCity.clear();
				// Plain substring match on the name; an empty string matches every city, so
				// clearing the box restores the full list.
				for(int i=0;i<userCity.size();i++){
					if(userCity.get(i).name.contains(searchStr)){
						searchCity.add(userCity.get(i));
					}
				}
				cityAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_head_right:
			// Sends whatever provinceid and cityid hold at this moment, even if they are
			// unchanged.
			changeProCity();
			break;
		}
		
	}

	@Override
	protected void processLogic() {
	}
	
	
	/**
	 * 查询用户响应的省市数据
	 * */
	private void getMetaInfo(String metaName,String metaId,String ownerId,final int flag) {
		// Offline users send an empty auth string, and the request is still made.
		String userauth = "";
		if (DorlatecApplication.isOnline()) {
			userauth = DorlatecApplication.user.userauth;
		}
		MyHttpAPIControl.newInstance().getMetaInfo(metaName, metaId, ownerId,
				userauth, new AsyncHttpResponseHandler() {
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
						DorlatecDataBase<MetaBean> ss = ParseUtils
								.Gson2Object(content, tp);
						// An unparsable response or a false state ends here quietly, since the
						// dialog is already closed.
						if (ss == null || !ss.isState())
							return;
						switch (flag) {
						case TYPE_PROVINCE:
							userProvince = ss.getData();
							// With no stored province, the first returned entry is chosen; this
							// relies on the province list being non-empty.
							if(provinceid==0){
								provinceid=ss.getData().get(0).id;
								provinceName=ss.getData().get(0).name;
							}
							lv_province.setAdapter(new MetaAdapter(TYPE_PROVINCE));
							// The province id is sent as ownerId in text form, so province 12 is
							// sent as "12".
							getMetaInfo("CITY","",String.valueOf(provinceid),TYPE_CITY);
							break;
						case TYPE_CITY:
							userCity = ss.getData();
							// Every loaded city is shown again, whatever is currently in the
							// search box.
							searchCity.clear();
							searchCity.addAll(userCity);
							// The adapter is kept in a field so the text watcher can refresh it; a
							// new one replaces it on every city load.
							lv_city.setAdapter(cityAdapter=new MetaAdapter(TYPE_CITY));
							break;
						default:
							break;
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
	 * 修改居住地请求
	 * */
	private void changeProCity(){
		MyHttpAPIControl.newInstance().changeLocation(provinceid, cityid, DorlatecApplication.user.userauth, new AsyncHttpResponseHandler(){
			public void onStart(){
				showProgressDialog("正在修改...");
			}
			public void onSuccess(int statusCode, String content) {
				System.out.println("content--->"+content);
				closeProgressDialog();
				Type tp=new TypeToken<DorlatecDataBaseObj<Object>>(){}.getType();
				DorlatecDataBaseObj<Object> ss=ParseUtils.Gson2Object(content, tp);
				if(ss!=null&&ss.isState()){
					MyToast.showToast(mContext, "修改成功！");
					// The local user changes only after the server confirms, and the names come
					// from the last tapped rows.
					DorlatecApplication.user.provinceid=provinceid;
					DorlatecApplication.user.province=provinceName;
					DorlatecApplication.user.cityid=cityid;
					DorlatecApplication.user.city=cityName;
					DorlatecApplication.writeUser(null);
					finish();
				}else if(ss==null){
					MyToast.showNetErrorToast(mContext);
				}else{
					MyToast.showToast(mContext, ss.getMessage());
				}
			};
			public void onFailure(Throwable error) {
				closeProgressDialog();
				MyToast.showNetErrorToast(mContext);
			};
		});
	}

	/**
	 * Serves both lists, with flag choosing the backing list. As an inner class it reads the
	 * activity's fields directly, so changing a selection and calling notifyDataSetChanged
	 * repaints the highlight.
	 */
	class MetaAdapter extends BaseAdapter {

		int flag;

		public MetaAdapter(int flag) {
			this.flag = flag;
		}

		@Override
		public int getCount() {
			// An unknown flag yields zero rows.
			int count = 0;
			switch (flag) {
			case TYPE_PROVINCE:
				count = userProvince.size();
				break;
			case TYPE_CITY:
				count = searchCity.size();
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
			case TYPE_CITY:
				bean = searchCity.get(position);
				break;
			}
			return bean;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not used.
			View v = View.inflate(mContext, R.layout.item_pop_juese, null);
			TextView pop_text = (TextView) v.findViewById(R.id.pop_text);
			switch (this.flag) {
			case TYPE_PROVINCE:
				pop_text.setText(userProvince.get(position).name);
				// The chosen row is drawn red with white text and the others white with gray; for
				// example, provinceid 5 highlights the row whose id is 5.
				if(provinceid==userProvince.get(position).id){
					pop_text.setBackgroundColor(getResources().getColor(R.color.red));
					pop_text.setTextColor(getResources().getColor(R.color.white));
				}else{
					pop_text.setBackgroundColor(getResources().getColor(R.color.white));
					pop_text.setTextColor(getResources().getColor(R.color.gray));
				}
				pop_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Picking a province repaints the highlight, then clears the search.
						// Clearing fires the text watcher, which refills searchCity with all
						// cities of the old province until the new ones load. A city of another
						// province no longer counts as picked.
						if(provinceid!=userProvince.get(position).id){
							cityid=0;
							cityName="";
						}
						provinceid=userProvince.get(position).id;
						provinceName=userProvince.get(position).name;
						notifyDataSetChanged();
						et_search.setText("");
						searchStr="";
						getMetaInfo("CITY","",String.valueOf(provinceid),TYPE_CITY);
					}
				});
				break;
			case TYPE_CITY:
				pop_text.setText(searchCity.get(position).name);
				// The comparison uses searchCity, so the highlight follows the filtered list.
				if(cityid==searchCity.get(position).id){
					pop_text.setBackgroundColor(getResources().getColor(R.color.red));
					pop_text.setTextColor(getResources().getColor(R.color.white));
				}else{
					pop_text.setBackgroundColor(getResources().getColor(R.color.white));
					pop_text.setTextColor(getResources().getColor(R.color.gray));
				}
				pop_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The position refers to the filtered list, so tapping row 0 after a
						// search picks the first match, not the first city overall.
						cityid=searchCity.get(position).id;
						cityName=searchCity.get(position).name;
						notifyDataSetChanged();
					}
				});
				break;
			}
			return v;
		}

	}
}
