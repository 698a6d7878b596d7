/*
 * Shows and edits the logged-in user's profile held in DorlatecApplication.user: avatar, name,
 * nickname, gender and place. Name, nickname and gender edits go through one reusable dialog and
 * then an asynchronous MyHttpAPIControl call. The label, the shared user object and its stored
 * copy (writeUser) change only when the server's reply parses with a true state. The avatar goes
 * through album or camera and then a crop step, chained in onActivityResult by request codes 18
 * (album), 17 (camera) and 19 (crop). The cropped bitmap is saved to headfile, FileUploadTask
 * posts it as multipart form data, and the avatar is then reloaded from the returned URL.
 */
package cn.dorlatec.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorlatec.api.MyHttpAPIControl;
import cn.dorlatec.api.MyToast;
import cn.dorlatec.api.ParseUtils;
import cn.dorlatec.api.ViewHelper;
import cn.dorlatec.api.bean.ImageBean;
import cn.dorlatec.api.bean.DorlatecDataBaseObj;
import cn.dorlatec.app.R;
import cn.dorlatec.app.DorlatecApplication;
import cn.dorlatec.app.activity.base.BaseActivity;
import cn.dorlatec.app.util.MConstants;
import cn.dorlatec.app.util.PathUtil;
import cn.dorlatec.app.util.TakePhotoUtil;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

	private ImageView iv_head;
	private RelativeLayout rl_name, rl_gender, rl_place, rl_nickname;
	private TextView tv_gender, tv_name, tv_place, tv_nickname;
	ImageLoader loader = null;
	/**
	 * The single local avatar file. The camera writes to this same path, the crop result
	 * overwrites it and FileUploadTask reads it, so all three steps must use
	 * PathUtil.getImageCachePath() + MConstants.userheadname.
	 */
	File headfile = new File(PathUtil.getImageCachePath()
			+ MConstants.userheadname);

	@Override
	protected void initHead() {
		setHeadTitle("个人信息");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userinfo);
	}

	@Override
	protected void findViewById() {
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_place = (RelativeLayout) findViewById(R.id.rl_place);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_place = (TextView) findViewById(R.id.tv_place);
	}

	@Override
	protected void setUpView() {
		// Uses the views assigned in findViewById, so that method must already have run. The
		// avatar loads from the user's stored userlogo URL with the shared head-icon options.
		loader = ImageLoader.getInstance();
		loader.displayImage(DorlatecApplication.user.userlogo, iv_head,
				ViewHelper.getHeadiconImgOptions());

		// An empty or null name or nickname shows "未填写". Any sex other than 1 shows "女", so 0
		// gives 女 and 1 gives 男.
		tv_nickname.setText(TextUtils.isEmpty(DorlatecApplication.user.nickname) ? "未填写"
				: DorlatecApplication.user.nickname);
		tv_name.setText(TextUtils.isEmpty(DorlatecApplication.user.username) ? "未填写"
				: DorlatecApplication.user.username);
		tv_gender.setText(DorlatecApplication.user.sex == 1 ? "男" : "女");
		System.out.println("gender" + DorlatecApplication.user.sex);
		getCategoryFlagInfo();
		getSchoolInfo();
	}

	@Override
	protected void onStart() {
		// This sits in onStart rather than setUpView so the label is refreshed every time the
		// screen becomes visible, for example after returning from UserLocationActivity. With no
		// province the city is ignored and "未填写" is shown; otherwise the label reads province, a
		// space, then city.
		tv_place.setText(TextUtils.isEmpty(DorlatecApplication.user.province) ? "未填写"
				: DorlatecApplication.user.province + " "
						+ DorlatecApplication.user.city);
		super.onStart();
	}

	private void getSchoolInfo() {
	}

	private void getCategoryFlagInfo() {
	}

	@Override
	protected void setListener() {
		rl_gender.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		rl_place.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		// Name, nickname and gender pass 0, 1 and 2 to showEditDialog to pick its branch. The
		// avatar opens the photo-source chooser, and place opens another screen.
		switch (v.getId()) {
		case R.id.iv_head:
			setHeadImg();
			break;
		case R.id.rl_name:// 姓名
			showEditDialog(0);
			break;
		case R.id.rl_nickname:// 昵称
			showEditDialog(1);
			break;
		case R.id.rl_gender:
			showEditDialog(2);
			break;
		case R.id.rl_place:
			skipActivity(UserLocationActivity.class);
			break;
		}
	}

	/**
	 * One Dialog is kept and reused. Each showEditDialog call replaces its content view and
	 * rebinds the buttons, so the listeners always refer to the views of the layout just set.
	 */
	Dialog dialog = null;

	private void showEditDialog(int type) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.CustomDialog);
		}
		// Cases 0 and 1 share dialog_changname and differ only in the title and whether the text
		// goes to changeName or changeNickName. An empty entry puts an error on the field and
		// keeps the dialog open, so no request is sent.
		switch (type) {
		case 0:
			dialog.setContentView(R.layout.dialog_changname);
			final TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
			final TextView et_content = (EditText) dialog
					.findViewById(R.id.et_content);
			TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setText("请输入新姓名");
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = et_content.getText().toString();
					if (TextUtils.isEmpty(name)) {
						et_content.setError("请输入新姓名");
						et_content.requestFocus();
					} else {
						dialog.dismiss();
						changeName(name);
					}
				}
			});
			tv_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			break;
		case 1:
			dialog.setContentView(R.layout.dialog_changname);
			final TextView no = (TextView) dialog.findViewById(R.id.tv_no);
			final TextView content = (EditText) dialog
					.findViewById(R.id.et_content);
			TextView yes = (TextView) dialog.findViewById(R.id.tv_yes);
			TextView title = (TextView) dialog.findViewById(R.id.tv_title);
			title.setText("请输入新昵称");
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = content.getText().toString();
					if (TextUtils.isEmpty(name)) {
						content.setError("请输入新昵称");
						content.requestFocus();
					} else {
						dialog.dismiss();
						changeNickName(name);
					}
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			break;
		case 2:
			dialog.setContentView(R.layout.dialog_changegender);
			final TextView gen_no = (TextView) dialog.findViewById(R.id.tv_no);
			final EditText text = (EditText) dialog
					.findViewById(R.id.et_content);
			TextView gen_yes = (TextView) dialog.findViewById(R.id.tv_yes);
			TextView gen_title = (TextView) dialog.findViewById(R.id.tv_title);
			final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg);
			final RadioButton rbone = (RadioButton) dialog
					.findViewById(R.id.rbone);
			final RadioButton rbtwo = (RadioButton) dialog
					.findViewById(R.id.rbtwo);
			gen_title.setText("请选择性别");
			// Preselects from the current sex: 1 checks rbone and anything else checks rbtwo. On
			// confirm, a checked rbone maps back to 1 and otherwise 0.
			if (DorlatecApplication.user.sex == 1) {
				rbone.setChecked(true);
			} else {
				rbtwo.setChecked(true);
			}
			gen_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int sex = rbone.isChecked() ? 1 : 0;
					changeGender(sex);
					dialog.dismiss();
				}
			});

			gen_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}

	}

	@Override
	protected void processLogic() {
	}

	/**
	 * 修改姓名
	 */
	private void changeName(final String name) {
		// Sends the new name with the user's userauth token. The progress dialog opens in onStart
		// and is closed in both onSuccess and onFailure.
		MyHttpAPIControl.newInstance().changeName(name,
				DorlatecApplication.user.userauth,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在修改名称");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
								content, tp);
						// A null parse result shows "获取数据失败", and a false state shows the server's
						// message. Only a true state changes the label, user.username and the
						// stored user, so a rejected change leaves the old value everywhere.
						if (ss != null) {
							if (ss.isState()) {
								MyToast.showToast(mContext, "修改成功！");
								tv_name.setText(name);
								DorlatecApplication.user.username = name;
								DorlatecApplication.writeUser(null);
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						} else {
							MyToast.showToast(mContext, "获取数据失败");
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
	 * 修改昵称
	 */
	private void changeNickName(final String name) {
		// Same flow as changeName, but on success it updates the nickname label and user.nickname.
		MyHttpAPIControl.newInstance().changeNickName(name,
				DorlatecApplication.user.userauth,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在修改昵称");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
								content, tp);
						if (ss != null) {
							if (ss.isState()) {
								MyToast.showToast(mContext, "修改成功！");
								tv_nickname.setText(name);
								DorlatecApplication.user.nickname = name;
								DorlatecApplication.writeUser(null);
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						} else {
							MyToast.showToast(mContext, "获取数据失败");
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
	 * 修改性别
	 */
	private void changeGender(final int sex) {
		// Sex goes to the server as the string "1" or "0". On success the label follows the same 1
		// gives 男, otherwise 女 rule as setUpView.
		MyHttpAPIControl.newInstance().changeGender(String.valueOf(sex),
				DorlatecApplication.user.userauth,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("正在修改性别");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content--->" + content);
						closeProgressDialog();
						Type tp = new TypeToken<DorlatecDataBaseObj<Object>>() {
						}.getType();
						DorlatecDataBaseObj<Object> ss = ParseUtils.Gson2Object(
								content, tp);
						if (ss != null) {
							if (ss.isState()) {
								MyToast.showToast(mContext, "修改成功！");
								tv_gender.setText(sex == 1 ? "男" : "女");
								DorlatecApplication.user.sex = sex;
								DorlatecApplication.writeUser(null);
							} else {
								MyToast.showToast(mContext, ss.getMessage());
							}
						} else {
							MyToast.showToast(mContext, "获取数据失败");
						}

					}

					@Override
					public void onFailure(Throwable error) {
						closeProgressDialog();
						MyToast.showNetErrorToast(mContext);
					}
				});

	}

	public void setHeadImg() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(
						new String[] { "选择手机中的照片", "拍照", "取消" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.out.println("which--->" + which);
								// which is the tapped item's index. 0 opens the album with request
								// code 18, 1 starts the camera writing to the headfile path with
								// code 17, and 2 (cancel) only closes the chooser.
								switch (which) {
								case 0:
									// 相册选取图片
									TakePhotoUtil.takePhotoAlbum(
											UserInfoActivity.this,
											18);
									break;
								case 1:
									// 拍照
									TakePhotoUtil.takePhotoByCamera(
											UserInfoActivity.this,
											PathUtil.getImageCachePath()
													+ MConstants.userheadname,
											17);
									break;
								default:
									dialog.dismiss();
									break;
								}

							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Camera result: the picture is written to the file rather than returned in the
			// Intent, so an existing, non-empty headfile decides whether cropping (code 19)
			// starts.
			if (requestCode == 17) {
				if (headfile.exists() && headfile.length() > 0) {
					// 剪切图片
					TakePhotoUtil
							.startPhotoZoom(
									this,
									PathUtil.getImageCachePath()
											+ MConstants.userheadname,
									19);
				}
			}

			// Album result: the returned content Uri is resolved to a file path through the
			// MediaStore DATA column before the crop starts. The cursor is closed whether or not a
			// path was found.
			if (requestCode == 18 && data != null) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// Only a row that carries the image's file path can be cropped.
					if (column_index >= 0 && cursor.moveToFirst()
							&& cursor.getString(column_index) != null) {
						File f = new File(cursor.getString(column_index));
						TakePhotoUtil.startPhotoZoom(this, f.getAbsolutePath(),
								19);
					}
					cursor.close();
				}
			}

			// Crop result: the cropped Bitmap arrives in the "data" extra and is shown at once. It
			// is written as PNG over headfile, and the stream is closed before FileUploadTask is
			// created, because the task reads headfile.length() when it is constructed.
			if (requestCode == 19) {
				if (data == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						return;
					}
					iv_head.setImageBitmap(photo);
					try {
						FileOutputStream out = new FileOutputStream(headfile);
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("userauth", DorlatecApplication.user.userauth);
						new FileUploadTask().execute(params);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached for every request and result code, including cancelled results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传头像
	class FileUploadTask extends AsyncTask<Object, Integer, String> {
		/**
		 * The connection and streams are fields used only by doInBackground. end, twoHyphens and
		 * boundary build the multipart delimiters: each part opens with "--*****\r\n" and the body
		 * ends with "--*****--\r\n".
		 */
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		/**
		 * Fixed when the task is created. A missing or empty headfile gives 0, so onPreExecute
		 * shows no progress dialog and doInBackground returns "" without connecting.
		 */
		long totalSize = headfile.length();

		@Override
		protected void onPreExecute() {
			if (totalSize > 0) {
				showProgressDialog("正在上传……");
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = "";
			if (totalSize <= 0) {
				return result;
			}

			// params[0] must be the HashMap built in onActivityResult. Each entry becomes a text
			// part: a delimiter line, a Content-Disposition line naming the key, a blank line,
			// then the value and CRLF.
			HashMap<String, String> parameters = (HashMap<String, String>) params[0];

			long length = 0;
			int maxBufferSize = 10 * 1024;
			try {
				// The system property dorlatec.upload.url points the upload at another server.
				connection = (HttpURLConnection) new URL(System.getProperty(
						"dorlatec.upload.url", MConstants.url_logouser))
						.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Charset", "utf-8");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				outputStream = new DataOutputStream(
						connection.getOutputStream());
				if (parameters != null) {
					String key_value = "";
					for (Map.Entry<String, String> entry : parameters.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						key_value += key + " ,";
						outputStream.writeBytes(twoHyphens + boundary + end);
						outputStream
								.writeBytes("Content-Disposition: form-data; name=\""
										+ key + "\"" + end);
						outputStream.writeBytes(end);
						outputStream.writeBytes(value);
						outputStream.writeBytes(end);
					}
					System.out.println("key_value============" + key_value);
				}
				// The file part follows all text parts under the form field name logoFile.
				outputStream.writeBytes(twoHyphens + boundary + end);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"logoFile\";"
								+ "filename=\"logoFile.jpg\"" + end);
				outputStream.writeBytes(end);
				FileInputStream fileInputStream = new FileInputStream(headfile);
				int available = fileInputStream.available();
				System.out.println("available========" + available);
				// Each read is sized by available() and capped at maxBufferSize (10,240 bytes).
				// The buffer is allocated once at the first chunk's size, so later chunks are
				// never larger than that.
				int bufferSize = Math.min(available, maxBufferSize);// 每次最多读取10KB
				System.out.println("bufferSize===========" + bufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytes = fileInputStream.read(buffer, 0, bufferSize);

				System.out.println("bytes大小================" + bytes);
				// Each pass writes a chunk, sleeps 500 ms and publishes progress; the loop ends
				// when read returns 0 or -1. For a 25,600-byte file the chunks are 10,240, 10,240
				// and 5,120 bytes, giving progress 40, 80 and 100 and 1.5 s of total sleep.
				while (bytes > 0) {
					outputStream.write(buffer, 0, bytes);
					length += bytes;
					Thread.sleep(500);
					// length is a long, so length * 100 is computed without int overflow before it
					// is divided by totalSize and cast.
					int progress = (int) ((length * 100) / totalSize);
					publishProgress(progress, (int) length);
					bufferSize = Math.min(fileInputStream.available(),
							maxBufferSize);
					bytes = fileInputStream.read(buffer, 0, bufferSize);
					System.out.println("bytes大小while================" + bytes);
				}
				outputStream.writeBytes(end);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ end);
				publishProgress(100, (int) length);
				// getResponseCode completes the request and waits for the reply. Only HTTP 200
				// reads the body as UTF-8; any other code yields a "服务器错误" text as the result. Any
				// exception leaves result as it was, usually "".
				int code = connection.getResponseCode();
				System.out.println("连接状态代码=" + code);
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					byte[] data = readInputStream(is);
					result = new String(data, "utf-8");
					System.out.println("result:" + result);
					is.close();
				} else {
					result = "服务器错误，错误代码：" + code;
				}
				fileInputStream.close();
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Closed on every outcome, even when onPreExecute showed no dialog because the file
			// was empty.
			closeProgressDialog();
			try {
				Type tp = new TypeToken<DorlatecDataBaseObj<ImageBean>>() {
				}.getType();
				// The result is parsed as DorlatecDataBaseObj<ImageBean>, and a null parse shows
				// the network-error toast. On a true state the new userlogo_1 URL is stored and
				// persisted. Both the memory and disk caches of the loader are cleared first, so
				// displayImage fetches the image again rather than reusing an earlier cached
				// avatar.
				DorlatecDataBaseObj<ImageBean> ss = ParseUtils.Gson2Object(result,
						tp);
				if (ss != null) {
					if (ss.isState()) {
						MyToast.showToast(mContext, "上传成功！");
						DorlatecApplication.user.userlogo = ss.getData().userlogo_1;
						DorlatecApplication.writeUser(null);
						loader.clearMemoryCache();
						loader.clearDiscCache();
						loader.displayImage(DorlatecApplication.user.userlogo,
								iv_head, ViewHelper.getHeadiconImgOptions());
					} else {
						MyToast.showToast(mContext, ss.getMessage());
					}
				} else {
					MyToast.showNetErrorToast(mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 从流中读取字节数组
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Reads 1 KB at a time until read returns -1, then closes both streams, including the
		// caller's. An empty stream yields an empty array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
}
