/*
 * Shows and edits the signed-in user's campus details, all held in the shared
 * DorlatecApplication.user. fillpage() paints the five labels from that user on every onStart, so
 * values changed on the school, department, class and entry-year screens appear when the user
 * comes back. The role is handled here: processLogic fetches the USERTYPE list, fillpage(int)
 * finds the stored role id in it to mark the selected row and save its name, and tapping another
 * row in the popup sends changeType, which updates and saves the user only on a successful reply.
 * setUpView resolves the cert flag, from a cached reply or a CERTFLAG request, and once
 * verification is confirmed onClickEvent refuses every edit with a toast.
 */
package cn.dorlatec.app.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.MetaBean;
import cn.dorlatec.api.bean.DorlatecDataBase;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @Description: 校内信息
 * @Package cn.dorlatec.app.activity
 */
public class UserSchoolInfoActivity extends BaseActivity {
    /**
     * Screen for the user's on-campus details (role, school, department, class, entry year).
     * Values are read from and written back to DorlatecApplication.user. Once the account is found to
     * be real-name verified, every field is locked.
     */
    TextView tv_juese, tv_xuexiao, tv_yuanxi, tv_banji, tv_ruxue;
    RelativeLayout rl_juese, rl_xuexiao, rl_yuanxi, rl_banji, rl_ruxue;
    LinearLayout ll_content_layout;
    /**
     * List view used as the popup's content. initPop hands it to the PopupWindow, so it must be
     * inflated in findViewById before setUpView calls initPop.
     */
    private ListView mRoleMenuView;
    private PopupWindow mRolePopupWindow;
    private UserInfo user;
    RoleAdapter roleAdapter;
    /**
     * Role list from the USERTYPE reply. It starts empty and handleData replaces it with whatever
     * arrives, null included. RoleAdapter reads it directly and selectedPos indexes into it.
     */
    private ArrayList<MetaBean> usertype = new ArrayList<MetaBean>();
    /**
     * Name of the matched or newly chosen role. While it is empty, the role label shows the
     * not-set text.
     */
    String usertypeName = "";
    /**
     * Index in usertype of the role currently shown as selected. It stays -1 when no role id
     * matches, so no row is highlighted.
     */
    int selectedPos = -1;
    /**
     * Set only by handleCertflag. Until it turns true, all fields can be edited, including while the
     * cert-flag request is still pending.
     */
    boolean isNamed = false;

    @Override
    protected void initHead() {
        setHeadTitle("校内信息");
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_userschoolinfo);
    }

    @Override
    protected void findViewById() {
        tv_juese = (TextView) findViewById(R.id.tv_juese);
        tv_xuexiao = (TextView) findViewById(R.id.tv_xuexiao);
        tv_yuanxi = (TextView) findViewById(R.id.tv_yuanxi);
        tv_banji = (TextView) findViewById(R.id.tv_banji);
        tv_ruxue = (TextView) findViewById(R.id.tv_ruxue);
        rl_juese = (RelativeLayout) findViewById(R.id.rl_juese);
        rl_xuexiao = (RelativeLayout) findViewById(R.id.rl_xuexiao);
        rl_yuanxi = (RelativeLayout) findViewById(R.id.rl_yuanxi);
        rl_banji = (RelativeLayout) findViewById(R.id.rl_banji);
        rl_ruxue = (RelativeLayout) findViewById(R.id.rl_ruxue);

        ll_content_layout  = (LinearLayout) findViewById(R.id.ll_content_layout);


        mRoleMenuView = (ListView) View.inflate(this, R.layout.listview,
                null);

    }

    @Override
    protected void setUpView() {
        initPop();
        // This is a reference to the shared user object, not a copy. handleCertflag reads certflag
        // through it.
        user = DorlatecApplication.user;
        // certflagstring holds the raw cert-flag response cached by getNamedInfo. When it is
        // non-empty it is parsed locally and no request is sent. handleCertflag reads the user field,
        // so user must be assigned before either branch runs.
        if (TextUtils.isEmpty(user.certflagstring)) {
             getNamedInfo("CERTFLAG", "", "", 7);
        } else {
            handleCertflag(user.certflagstring);
        }
    }

    @Override
    protected void onStart() {
        // Running on every onStart, not only at creation, refreshes the labels after the edit
        // screens return. An empty field shows the not-filled text.
        fillpage();
        super.onStart();
    }

    private void fillpage() {
        tv_juese.setText(TextUtils.isEmpty(DorlatecApplication.user.utvlaue) ? "未填写"
                : DorlatecApplication.user.utvlaue);
        tv_xuexiao.setText(TextUtils.isEmpty(DorlatecApplication.user.univname) ? "未填写"
                : DorlatecApplication.user.univname);
        tv_yuanxi.setText(TextUtils.isEmpty(DorlatecApplication.user.dept) ? "未填写"
                : DorlatecApplication.user.dept);
        tv_banji.setText(TextUtils.isEmpty(DorlatecApplication.user.classname) ? "未填写"
                : DorlatecApplication.user.classname);
        tv_ruxue.setText(TextUtils.isEmpty(DorlatecApplication.user.gradeyear) ? "未填写"
                : DorlatecApplication.user.gradeyear);
    }

    private void initPop() {
        // The final true makes the popup focusable, so it takes touches and the back key. Together
        // with the background drawable set below, outside touch lets a tap beyond the list close
        // it.
        mRolePopupWindow = new PopupWindow(mRoleMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRolePopupWindow.setOutsideTouchable(true);
        mRolePopupWindow.setAnimationStyle(R.style.toast_anim);
        // The value is ARGB: alpha 0xb0 (176 of 255) over black, giving a translucent dark
        // backdrop behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mRolePopupWindow.setBackgroundDrawable(dw);
        mRolePopupWindow.setAnimationStyle(R.style.toast_anim);
    }

    @Override
    protected void setListener() {
        tv_juese.setOnClickListener(this);
        tv_xuexiao.setOnClickListener(this);
        tv_yuanxi.setOnClickListener(this);
        tv_banji.setOnClickListener(this);
        tv_ruxue.setOnClickListener(this);
        rl_juese.setOnClickListener(this);
        rl_xuexiao.setOnClickListener(this);
        rl_yuanxi.setOnClickListener(this);
        rl_banji.setOnClickListener(this);
        rl_ruxue.setOnClickListener(this);
        // Tapping the row that is already selected does nothing. Any other row starts a server
        // request, and the highlight moves only after the server confirms.
        mRoleMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPos != position) {
                    changeType(position);
                }
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        // The check comes before the switch, so verification blocks every field, the role popup
        // included.
        if (isNamed) {
            MyToast.showToast(mContext, "已实名认证，校内信息不可修改！");
        } else {
            switch (view.getId()) {
                case R.id.rl_juese:
                    togglePopup();
                    break;
                case R.id.tv_juese:
                    togglePopup();
                    break;
                case R.id.rl_xuexiao:
                    skipActivity(UserDorlatecActivity.class);
                    break;
                case R.id.tv_xuexiao:
                    skipActivity(UserDorlatecActivity.class);
                    break;
                case R.id.rl_yuanxi:
                    // A department needs a school, and a class needs a department. The label and
                    // its row are both clickable, so each check appears twice.
                    if (TextUtils.isEmpty(DorlatecApplication.user.univname)) {
                        MyToast.showToast(mContext, "请先选择学校");
                    } else {
                        // The type extra is dept here and cls for the class row, so one screen
                        // serves both choices.
                        skipActivity("type", "dept", UserChangeDeptClass.class);
                    }

                    break;
                case R.id.tv_yuanxi:
                    if (TextUtils.isEmpty(DorlatecApplication.user.univname)) {
                        MyToast.showToast(mContext, "请先选择学校");
                    } else {
                        skipActivity("type", "dept", UserChangeDeptClass.class);
                    }
                    break;
                case R.id.rl_banji:
                    if (TextUtils.isEmpty(DorlatecApplication.user.dept)) {
                        MyToast.showToast(mContext, "请先选择院系");
                    } else {
                        skipActivity("type", "cls", UserChangeDeptClass.class);
                    }
                    break;
                case R.id.tv_banji:
                    if (TextUtils.isEmpty(DorlatecApplication.user.dept)) {
                        MyToast.showToast(mContext, "请先选择院系");
                    } else {
                        skipActivity("type", "cls", UserChangeDeptClass.class);
                    }
                    break;
                case R.id.rl_ruxue:
                    skipActivity(ChangeYearActivity.class);
                    break;
                case R.id.tv_ruxue:
                    skipActivity(ChangeYearActivity.class);
                    break;

            }
        }
    }

    @Override
    protected void processLogic() {
        // Flag 2 routes the result through handleData into fillpage(int), which fills the role list.
        getMetaInfo("USERTYPE", "", "", 2);
    }

    private void togglePopup() {
        if (mRolePopupWindow.isShowing()) {
            mRolePopupWindow.dismiss();
        } else {
            // Shown at the bottom of the content layout with zero offsets. A second tap on the
            // role field closes it instead.
            mRolePopupWindow.showAtLocation(ll_content_layout, Gravity.BOTTOM, 0, 0);
        }
    }

    private void getMetaInfo(final String metaName, String metaId, String ownerId, final int flag) {
        String userauth = "";
        // Without an online session the request goes out with an empty userauth.
        if (DorlatecApplication.isOnline()){
            userauth = DorlatecApplication.user.userauth;
        }
        MyHttpAPIControl.newInstance().getMetaInfo(metaName, metaId, ownerId,userauth,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The dialog opened here is closed on both success and failure.
                        showProgressDialog("获取数据中");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        System.out.println("content--->" + content);
                        closeProgressDialog();
                        Type tp = new TypeToken<DorlatecDataBase<MetaBean>>() {
                        }.getType();
                        DorlatecDataBase<MetaBean> ss = ParseUtils.Gson2Object(content, tp);
                        if (ss != null && ss.isState()) {
                            handleData(ss.getData(), flag);
                        } else {
                            // A parse failure or a false state still reaches handleData, with null,
                            // so usertype becomes null. On a network failure nothing changes, and
                            // the label keeps the value from fillpage().
                            handleData(null, flag);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Only flag 2 is acted on. The list is dropped for any other flag.
     */
    private void handleData(ArrayList<MetaBean> list, int flag) {
        switch (flag) {
            case 2:
                usertype = list;
                fillpage(flag);
                break;

            default:
                break;
        }
    }

    private void fillpage(int flag) {
        switch (flag) {
            case 2:
                if (usertype != null && usertype.size() > 0) {
                    for (int i = 0; i < usertype.size(); i++) {
                        // The first entry with a matching id wins. Example: for ids 1, 2, 3 and a
                        // user usertype of 2, selectedPos becomes 1 and usertypeName takes that
                        // entry's name.
                        if (usertype.get(i).id == DorlatecApplication.user.usertype) {
                            usertypeName = usertype.get(i).name;
                            selectedPos = i;
                            break;
                        }
                    }
                    // The adapter is created once and reused. setAdapter runs each time so the
                    // list rebinds to the current usertype.
                    if (roleAdapter == null) {
                        roleAdapter = new RoleAdapter();
                    }
                    mRoleMenuView.setAdapter(roleAdapter);
                    // Written back and persisted only from a role list, so a failed request keeps
                    // the cached role label. With no role matched, the empty name replaces it.
                    DorlatecApplication.user.utvlaue = usertypeName;
                    DorlatecApplication.writeUser(null);
                }
                // This also runs when the list was null or empty. usertypeName then keeps its
                // earlier value, empty on first load, so the label shows the not-set text.
                tv_juese.setText(TextUtils.isEmpty(usertypeName) ? "未设置"
                        : usertypeName);
                break;

            default:
                break;
        }
    }


    private void changeType(final int position) {
        String userauth = "";
        if (DorlatecApplication.isOnline()) {
            userauth = DorlatecApplication.user.userauth;
        }
        // position comes from the tapped popup row, so it indexes the same usertype the adapter
        // displayed. The id at that index is sent.
        MyHttpAPIControl.newInstance().changeType(usertype.get(position).id, userauth, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                showProgressDialog("更换角色");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println("content--->"+content);
                closeProgressDialog();
                Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
                }.getType();
                DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(content, tp);
                if (ss != null && ss.isState()) {
                    // Only a successful reply moves the highlight, updates and saves the user's
                    // role id and name, and closes the popup. A false or unparsable reply changes
                    // nothing and leaves the popup open.
                    selectedPos = position;
                    roleAdapter.notifyDataSetChanged();
                    usertypeName =  usertype.get(position).name;
                    tv_juese.setText(TextUtils.isEmpty(usertypeName) ? "未设置" : usertypeName);
                    DorlatecApplication.user.usertype = usertype.get(position).id;
                    DorlatecApplication.user.utvlaue = usertype.get(position).name;
                    DorlatecApplication.writeUser(null);
                    mRolePopupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                closeProgressDialog();
                // A network failure only shows a toast. The selection and the stored role stay as
                // they were.
                MyToast.showNetErrorToast(mContext);
            }
        });
    }

    /**
     * Reads usertype and selectedPos directly, so a change shows up after notifyDataSetChanged or
     * setAdapter. Item ids are just positions.
     */
    class RoleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return  usertype.size();
        }

        @Override
        public Object getItem(int position) {
            return usertype.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so each row's
            // colors are always set from scratch.
            View v = View.inflate(mContext, R.layout.item_pop_juese, null);
            TextView pop_text = (TextView) v.findViewById(R.id.pop_text);
            pop_text.setText(usertype.get(position).name);
            // The selected role gets a red background with white text. Every other row is white
            // with gray text.
            if (position == selectedPos) {
                pop_text.setBackgroundColor(getResources().getColor(R.color.red));
                pop_text.setTextColor(getResources().getColor(R.color.white));
            } else {
                pop_text.setBackgroundColor(getResources().getColor(R.color.white));
                pop_text.setTextColor(getResources().getColor(R.color.gray));
            }
            return v;
        }

    }

    private void getNamedInfo(final String metaName, final String metaId, String ownerId, final int flag) {
        String userauth = "";
        if (DorlatecApplication.isOnline()) {
            userauth = DorlatecApplication.user.userauth;
        }
        // Unlike getMetaInfo, this request shows no progress dialog. A network failure leaves
        // isNamed false, so editing stays open.
        MyHttpAPIControl.newInstance().getMetaInfo(metaName, metaId, ownerId, userauth, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Only a reply that parsed and reported success is cached. setUpView then reuses
                // it and never fetches again while it is non-empty.
                if (handleCertflag(content)) {
                    DorlatecApplication.user.certflagstring = content;
                    DorlatecApplication.writeUser(null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                MyToast.showNetErrorToast(mContext);
            }
        });
    }

    /** Returns whether the reply parsed and reported success. */
    private boolean handleCertflag (String flagstr) {
        // Parses the same list envelope as the USERTYPE reply. Example: with user.certflag 3, an
        // entry with id 3 named 实名认证 locks the screen, while id 3 with any other name leaves it
        // open.
        Type tp = new TypeToken<DorlatecDataBase<MetaBean>>() {
        }.getType();
        DorlatecDataBase<MetaBean> ss = ParseUtils.Gson2Object(flagstr, tp);
        if (ss != null && ss.isState()) {
            ArrayList<MetaBean> list = ss.getData();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == user.certflag) {
                        if (list.get(i).name.equals("实名认证")){
                            isNamed = true;
                        }
                        // The first id match ends the search, whether or not it is the verified
                        // entry.
                        break;
                    }

                }
            }
        }
        // The result ignores whether any id matched, so a successful reply is cached even for an
        // unverified user.
        return ss != null && ss.isState();
    }
}
