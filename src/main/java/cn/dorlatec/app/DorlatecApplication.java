/*
 * Starts process-wide services at launch and holds the logged-in user in a static field that every
 * screen reads. onCreate stores the instance first, because SharedPMananger and the other helpers
 * reach preferences through it. It then restores the saved user from the JSON under
 * DORLATEC_USERINFO. writeUser changes that user and saves it back in the same step, so memory and
 * storage stay in step.
 */
package cn.dorlatec.app;

import android.app.Application;

import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.api.bean.UserInfo;
import cn.dorlatec.app.util.SharedPMananger;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DorlatecApplication extends Application {

	/** 当前登录用户，未登录时为 null **/
	public static UserInfo user;

	private static DorlatecApplication instance;

	public static DorlatecApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// SharedPMananger and the other utilities reach the app through this instance.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The saved login outlives a restart; logout saves "" and so leaves no user.
		user = ParseUtils.Gson2Object(SharedPMananger.getString("DORLATEC_USERINFO", ""), UserInfo.class);
	}

	/** 是否已登录 **/
	public static boolean isOnline() {
		return user != null;
	}

	/**
	 * 写入登录信息：result 的用户成为当前用户；result 为 null 时保存当前用户
	 */
	public static void writeUser(DorlatecDataBaseObj<UserInfo> result) {
		if (result != null) {
			user = result.getData();
		}
		SharedPMananger.putString("DORLATEC_USERINFO", new Gson().toJson(user));
	}
}
