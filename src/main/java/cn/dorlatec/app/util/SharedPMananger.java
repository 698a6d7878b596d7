/*
 * Keeps key/value settings in one private preferences file named by MConstants.spname_user,
 * reached through the application instance. Each put uses commit, which writes to disk before
 * returning, so a read right after sees the saved value.
 */
package cn.dorlatec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dorlatec.app.DorlatecApplication;

/**
 * 本地配置存取
 */
public class SharedPMananger {

	private static SharedPreferences getPreferences() {
		return DorlatecApplication.getInstance().getSharedPreferences(MConstants.spname_user, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
