/*
 * Reads the installed versionName through the package manager via the application instance, so
 * DorlatecApplication.onCreate must have run. On NameNotFoundException it prints the trace and
 * returns an empty name.
 */
package cn.dorlatec.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.dorlatec.app.DorlatecApplication;

public class ApplicationUtil {

	/** 当前版本名，即清单的 versionName **/
	public static String getVersionName() {
		Context context = DorlatecApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
