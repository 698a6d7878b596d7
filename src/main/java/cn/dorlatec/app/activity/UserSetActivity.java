/*
 * Settings screen for font size, an on/off toggle and a version check. The chosen size and the
 * toggle are stored through SharedPMananger under fontsize and NowChoose, and setUpView reads both
 * back before refreshView paints them. Tapping the version label asks the splash endpoint for the
 * app record. When its version string differs from the local one, a dialog offers to open the URL
 * it returns.
 */
package cn.dorlatec.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.Splash;
import cn.dorlatec.app.R;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.util.ApplicationUtil;
import cn.dorlatec.app.util.SharedPMananger;
import cn.dorlatec.app.widget.OnChangedListener;
import cn.dorlatec.app.widget.SlipButton;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;

/**
 * @Description: 用户设置
 * @Package cn.dorlatec.app.activity
 */
public class UserSetActivity extends BaseActivity {
    private TextView txt_small;
    private TextView txt_middle;
    private TextView txt_large;
    /**
     * The size label currently highlighted, null until the first refreshView. refreshView resets
     * it before picking the new one, so only one label is red at a time.
     */
    private TextView currentTextView;
    private TextView version;
    private SlipButton slipBtn;


    /**
     * 字体大小
     * 小
     * 中
     * 大
     */
    private String fontSize = "middle";
    /**
     * Toggle state, copied to the NowChoose preference on every change.
     */
    private boolean nowChoose = false;

    @Override
    protected void initHead() {
        setHeadTitle("系统设置");
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_userset);
    }

    @Override
    protected void findViewById() {

        slipBtn = (SlipButton) findViewById(R.id.slipBtn);
        txt_small = (TextView) findViewById(R.id.txt_small);
        txt_large = (TextView) findViewById(R.id.txt_large);
        txt_middle = (TextView) findViewById(R.id.txt_middle);
        version = (TextView) findViewById(R.id.version);
    }

    @Override
    protected void setUpView() {
        // If the first read throws, the second is skipped, and both fields keep their values,
        // which are middle and false at first.
        try {
            fontSize = SharedPMananger.getString("fontsize", "middle");
            nowChoose = SharedPMananger.getBoolean("NowChoose", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String versionName = ApplicationUtil.getVersionName();
        version.setText("V" + versionName);
        refreshView();
    }

    private void refreshView() {
        // refreshView reads only the two fields, so callers must update them first.
        slipBtn.setSelected(nowChoose);
        if (currentTextView != null) {
            currentTextView.setBackgroundColor(Color.TRANSPARENT);
            currentTextView.setTextColor(Color.BLACK);
        }
        // Any stored value other than small or middle falls through to large.
        if (fontSize.equals("small")) {
            currentTextView = txt_small;
            currentTextView.setBackgroundColor(getResources().getColor(R.color.red));
            currentTextView.setTextColor(Color.WHITE);
        } else if (fontSize.equals("middle")) {
            currentTextView = txt_middle;
            currentTextView.setBackgroundColor(getResources().getColor(R.color.red));
            currentTextView.setTextColor(Color.WHITE);
        } else {
            currentTextView = txt_large;
            currentTextView.setBackgroundColor(getResources().getColor(R.color.red));
            currentTextView.setTextColor(Color.WHITE);
        }
    }


    @Override
    protected void setListener() {
        txt_small.setOnClickListener(this);
        txt_large.setOnClickListener(this);
        txt_middle.setOnClickListener(this);
        version.setOnClickListener(this);
        slipBtn.SetOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                nowChoose = CheckState;
                // Saved immediately on every toggle, so leaving the screen needs no extra step.
                SharedPMananger.putBoolean("NowChoose", CheckState);
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.txt_small:
                // Each size tap writes the preference, sets the field, then repaints. The three
                // cases differ only in the value.
                SharedPMananger.putString("fontsize", "small");
                fontSize = "small";
                refreshView();
                break;
            case R.id.txt_middle:
                SharedPMananger.putString("fontsize", "middle");
                fontSize = "middle";
                refreshView();
                break;
            case R.id.txt_large:
                SharedPMananger.putString("fontsize", "large");
                fontSize = "large";
                refreshView();
                break;
            case R.id.version:
                checkVersion();
                break;
            default:
                break;
        }
    }

    @Override
    protected void processLogic() {

    }

    private void checkVersion() {
        // Only onSuccess acts. The start and failure overrides just call through, so a failed
        // check gives the user no message.
        MyHttpAPIControl.newInstance().getSplashInfo(this, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                System.out.println("content-->" + content);
                Type tp = new TypeToken<Splash>() {
                }.getType();
                // A missing splash, data or app object throws inside the try, and the exception is
                // only printed.
                Splash splash = ParseUtils.Gson2Object(content, tp);
                try {
                    final Splash.App app = splash.getData().getApp();
                    String version = app.getVersion();
                    String versionName = ApplicationUtil.getVersionName();

                    Log.e("test", "server版本号----" + version);
                    Log.e("test", "local版本号++++" + versionName);

                    // The strings are compared for equality, not order, so a server version older
                    // than the local one also opens the dialog.
                    if (!versionName.equals(version)) {
                        showUpdateDialog(app);
                    } else {
                        MyToast.showToast(mContext, "已是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 更新版本提示
     */
    protected void showUpdateDialog(final Splash.App app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级");
        builder.setMessage(app.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button hands the server URL to an ACTION_VIEW intent instead of
                // downloading here. The negative button has a null listener, so it only closes the
                // dialog.
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(app.getUrl()));
                startActivity(i);
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 安装一个apk文件
     */
    protected void installApk(File file) {
        // Opens the given file with the package-archive MIME type so the system installer can
        // handle it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
