/*
 * Starts the system picker, camera and crop screens for an image. Each call returns at once, and
 * the outcome arrives in the activity's onActivityResult under the given requestCode. The caller
 * uses that code to tell the three apart. Camera and crop take a file path, which is turned into a
 * file Uri.
 */
package cn.dorlatec.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册选取，拍照，剪切图片；结果回到 activity 的 onActivityResult
 */
public class TakePhotoUtil {

	/** 从相册选取图片，结果的 data 为图片的 Uri **/
	public static void takePhotoAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍照，照片存到 path **/
	public static void takePhotoByCamera(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to that file instead of returning it
		// in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 剪切 path 的图片，结果的附加数据 "data" 为剪切后的 Bitmap **/
	public static void startPhotoZoom(Activity activity, String path, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A 1:1 aspect and a 150 by 150 output give a small square image, returned in the result
		// because of return-data.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
