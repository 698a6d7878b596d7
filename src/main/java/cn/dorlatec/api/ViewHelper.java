/*
 * Lazily builds and caches two image-display option sets that draw user pictures with rounded
 * corners and cache them in memory and on disk. The two sets differ only in the placeholder shown
 * for an empty URI or a failed load. Each getter builds its options on the first call and returns
 * the same instance after that. dispose clears both, so the next call rebuilds them.
 */
package cn.dorlatec.api;

import cn.dorlatec.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ViewHelper {
	private static   DisplayImageOptions faceImgOptions = null;
	private static   DisplayImageOptions headImgOptions = null;
	/**公共头像设置**/
	public static  DisplayImageOptions getFaceiconImgOptions(){
		if (faceImgOptions == null){
			 faceImgOptions= new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.selector_img_notlogin)
				.showImageOnFail(R.drawable.selector_img_notlogin)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.build(); 
		}
		return faceImgOptions;
	}
		
	/**公共头像设置**/
	public static  DisplayImageOptions getHeadiconImgOptions(){
		if (headImgOptions == null){
			 headImgOptions= new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_userhead)
				.showImageOnFail(R.drawable.default_userhead)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(50))
				.build(); 
		}
		return headImgOptions;
	}
		
	/**
	 * After this, the next call to either getter builds a fresh options object.
	 */
	public static void dispose(){
		faceImgOptions = null;
		headImgOptions = null;
	}
}
