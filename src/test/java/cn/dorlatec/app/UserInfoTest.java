/*
 * Tests the profile screens. Name, nickname and gender are edited in dialogs and saved on the
 * server. The avatar goes through camera or album, then crop, then upload. The place is picked
 * from province and city lists. Each test then drops the cached user and logs in again to show the
 * server kept the change. Results of started activities are fed back with receiveResult, so the
 * screen handles them as it would on a device.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorlatec.api.bean.MetaBean;
import cn.dorlatec.app.activity.UserInfoActivity;
import cn.dorlatec.app.activity.UserLocationActivity;
import cn.dorlatec.app.util.PathUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UserInfoTest extends AppTestBase {

	private static Dialog openDialog(Activity screen, int row) {
		// Returns the newest dialog, which is the one the click just opened.
		click(screen, row);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void nameNicknameAndGenderAreStoredOnTheServer() {
		login("13800000001", "123456");
		Activity screen = open(UserInfoActivity.class);
		// The account starts as 女, so the gender change below is visible.
		assertEquals("女", view(screen, R.id.tv_gender).getText().toString());

		Dialog dialog = openDialog(screen, R.id.rl_name);
		// Confirming an empty name is refused with an error on the field.
		dialog.findViewById(R.id.tv_yes).performClick();
		assertNotNull(((TextView) dialog.findViewById(R.id.et_content)).getError());
		((TextView) dialog.findViewById(R.id.et_content)).setText("张小三");
		dialog.findViewById(R.id.tv_yes).performClick();
		waitFor(() -> "张小三".equals(view(screen, R.id.tv_name).getText().toString()));

		dialog = openDialog(screen, R.id.rl_nickname);
		((TextView) dialog.findViewById(R.id.et_content)).setText("小三");
		dialog.findViewById(R.id.tv_yes).performClick();
		waitFor(() -> "小三".equals(view(screen, R.id.tv_nickname).getText().toString()));

		dialog = openDialog(screen, R.id.rl_gender);
		((RadioButton) dialog.findViewById(R.id.rbone)).setChecked(true);
		dialog.findViewById(R.id.tv_yes).performClick();
		waitFor(() -> "男".equals(view(screen, R.id.tv_gender).getText().toString()));

		DorlatecApplication.user = null;
		login("13800000001", "123456");
		assertEquals("张小三", DorlatecApplication.user.username);
		assertEquals("小三", DorlatecApplication.user.nickname);
		assertEquals(1, DorlatecApplication.user.sex);
	}

	@Test
	public void cameraPhotoIsCroppedAndUploadedAsAvatar() throws Exception {
		login("13800000001", "123456");
		UserInfoActivity screen = open(UserInfoActivity.class);
		click(screen, R.id.iv_head);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser starts the camera and item 0 the album.
		shadowOf(choose).clickOnItem(1);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The screen reads the photo from this fixed file in the image cache, so a 64×64 blue JPEG
		// is written there before the camera result arrives.
		try (FileOutputStream out = new FileOutputStream(PathUtil.getImageCachePath() + "default_user_head_img.jpg")) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result starts the crop.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		// The crop returns its bitmap under the data extra. The screen uploads it and keeps the
		// returned logo address.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("上传成功！");
		String logo = DorlatecApplication.user.userlogo;
		// The address must point at the test server's logo path, and the served image must be a
		// PNG even though the camera file was a JPEG.
		assertTrue(logo.startsWith("http://127.0.0.1:" + api.getPort() + "/logo/"));
		HttpURLConnection served = (HttpURLConnection) new URL(logo).openConnection();
		assertEquals(200, served.getResponseCode());
		assertEquals("image/png", served.getContentType());

		// From the album: the picked image's file goes to the crop, and its media row is closed.
		click(screen, R.id.iv_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The album returns a content URI. A RoboCursor registered for it supplies the file path
		// in the DATA column.
		Uri picked = Uri.parse("content://gallery/images/5");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{"/sdcard/DCIM/a.jpg"}});
		shadowOf(screen.getContentResolver()).setCursor(picked, row);
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The crop receives a URI built from that path.
		assertEquals("/sdcard/DCIM/a.jpg", crop.getData().getPath());
		assertTrue(row.isClosed());
	}

	@Test
	public void placeIsPickedFromSearchedCitiesAndStored() {
		login("13800000001", "123456");
		Activity screen = open(UserLocationActivity.class);
		ListView provinces = (ListView) screen.findViewById(R.id.lv_province);
		ListView cities = (ListView) screen.findViewById(R.id.lv_city);
		// At first the city list holds the 2 cities of the first province.
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
		// Tapping province row 1 loads its cities, the first of which is 浦东新区.
		provinces.getAdapter().getView(1, null, provinces).findViewById(R.id.pop_text).performClick();
		waitFor(() -> "浦东新区".equals(((MetaBean) cities.getAdapter().getItem(0)).name));
		// The search filters those cities down to one.
		view(screen, R.id.et_search).setText("徐汇");
		assertEquals(1, cities.getAdapter().getCount());
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.pop_text).performClick();
		click(screen, R.id.btn_head_right);
		waitForToast("修改成功！");
		assertEquals("上海", DorlatecApplication.user.province);
		assertEquals("徐汇区", DorlatecApplication.user.city);
		assertTrue(screen.isFinishing());

		DorlatecApplication.user = null;
		login("13800000001", "123456");
		// cityid 202 comes back from the server after a fresh login, so the pick was stored there.
		assertEquals(202, DorlatecApplication.user.cityid);
	}
}
