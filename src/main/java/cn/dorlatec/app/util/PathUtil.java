/*
 * Builds the images folder under the app's external cache, creating it when absent. The path comes
 * back with a trailing separator, ready for file names.
 */
package cn.dorlatec.app.util;

import java.io.File;

import cn.dorlatec.app.DorlatecApplication;

public class PathUtil {

	/** 图片缓存目录，以分隔符结尾，不存在时创建 **/
	public static String getImageCachePath() {
		File dir = new File(DorlatecApplication.getInstance().getExternalCacheDir(), "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
