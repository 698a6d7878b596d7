/*
 * Shows short toast messages, including the fixed text that screens use when a request fails or
 * its reply won't parse.
 */
package cn.dorlatec.api;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**网络错误提示**/
	public static void showNetErrorToast(Context context) {
		showToast(context, "网络连接失败，请检查网络");
	}
}
