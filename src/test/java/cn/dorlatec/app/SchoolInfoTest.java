/*
 * Covers school information: role, school, department, class and entry year. Each is picked from a
 * list and saved on the server. Saving a school starts the department screen with type "dept", and
 * saving a department starts the same screen for classes. A department cannot be chosen before a
 * school. pick locates a row by its text and clicks its pop_text view, which is how these lists
 * register a choice. The last test shows that a verified account cannot change any of it.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dorlatec.app.activity.ChangeYearActivity;
import cn.dorlatec.app.activity.UserChangeDeptClass;
import cn.dorlatec.app.activity.UserDorlatecActivity;
import cn.dorlatec.app.activity.UserSchoolInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SchoolInfoTest extends AppTestBase {

	/** Taps the row of the list that shows this text. */
	private static void pick(ListView list, String text) {
		// Rows are built through the adapter, not taken from the laid-out list, so off-screen rows
		// are found too. If no row matches, the test fails naming the text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list).findViewById(R.id.pop_text);
			if (text.equals(((android.widget.TextView) row).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void roleIsChosenFromThePopup() {
		login("13800000001", "123456");
		Activity screen = open(UserSchoolInfoActivity.class);
		// A fresh account has no role, shown as 未设置.
		waitFor(() -> "未设置".equals(view(screen, R.id.tv_juese).getText().toString()));
		click(screen, R.id.rl_juese);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView roles = (ListView) popup.getContentView();
		// With no role set, no row counts as selected, so the first one can be picked.
		roles.performItemClick(null, 0, 0);
		waitFor(() -> "学生".equals(view(screen, R.id.tv_juese).getText().toString()));
		// Picking 学生 stores usertype 1 and closes the popup.
		assertEquals(1, DorlatecApplication.user.usertype);
		assertTrue(!popup.isShowing());
	}

	@Test
	public void schoolThenDepartmentThenClassThenYear() {
		login("13800000001", "123456");
		Activity school = open(UserSchoolInfoActivity.class);
		click(school, R.id.rl_yuanxi);
		// Choosing a department before a school only toasts and opens nothing.
		assertEquals("请先选择学校", toast());
		click(school, R.id.rl_xuexiao);
		assertEquals(UserDorlatecActivity.class.getName(), started(school));

		Activity schools = open(UserDorlatecActivity.class);
		ListView list = (ListView) schools.findViewById(R.id.lv_city);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Typing in the search field filters the school adapter from 2 rows to 1.
		view(schools, R.id.et_search).setText("师范");
		assertEquals(1, list.getAdapter().getCount());
		pick(list, "北京师范学院");
		click(schools, R.id.btn_head_right);
		waitForToast("修改成功！");
		assertEquals("北京师范学院", DorlatecApplication.user.univname);
		// The saved school leads straight to the department screen.
		Intent deptScreen = shadowOf(schools).getNextStartedActivity();
		assertEquals("dept", deptScreen.getStringExtra("type"));

		// 确定 without a pick keeps the current department rather than sending the school's id.
		Activity unchanged = open(UserChangeDeptClass.class, deptScreen);
		waitFor(() -> ((ListView) unchanged.findViewById(R.id.lv_content)).getAdapter() != null);
		click(unchanged, R.id.btn_head_right);
		assertEquals("未修改", toast());
		assertNull(started(unchanged));
		// The department stays empty, which matches the 未修改 toast.
		assertEquals("", DorlatecApplication.user.dept);

		Activity depts = open(UserChangeDeptClass.class, deptScreen);
		ListView deptList = (ListView) depts.findViewById(R.id.lv_content);
		waitFor(() -> deptList.getAdapter() != null);
		pick(deptList, "教育学院");
		click(depts, R.id.btn_head_right);
		waitForToast("修改成功！");
		assertEquals("教育学院", DorlatecApplication.user.dept);
		// Saving a department starts the class screen with its own intent, which is reused below.
		Intent classScreen = shadowOf(depts).getNextStartedActivity();

		Activity classes = open(UserChangeDeptClass.class, classScreen);
		ListView classList = (ListView) classes.findViewById(R.id.lv_content);
		waitFor(() -> classList.getAdapter() != null);
		pick(classList, "教育1班");
		click(classes, R.id.btn_head_right);
		waitForToast("修改成功！");
		assertEquals("教育1班", DorlatecApplication.user.classname);

		Activity years = open(ChangeYearActivity.class);
		pick((ListView) years.findViewById(R.id.lv_content), "2014");
		click(years, R.id.btn_head_right);
		waitForToast("修改成功！");

		// Dropping the cached user and logging in again reads everything from the server, so the
		// ids asserted show the saves reached it.
		DorlatecApplication.user = null;
		login("13800000001", "123456");
		assertEquals(1002, DorlatecApplication.user.univid);
		assertEquals(21, DorlatecApplication.user.deptid);
		assertEquals(211, DorlatecApplication.user.classid);
		assertEquals("2014", DorlatecApplication.user.gradeyear);
	}

	@Test
	public void verifiedAccountCannotChangeSchoolInfo() {
		// This account is verified, which is why its school row is blocked below.
		login("13800000002", "654321");
		// The stand-in's upload address refuses these calls: the refused role list keeps the cached
		// role label, and the refused cert flag is not cached, so the next visit asks again.
		DorlatecApplication.user.utvlaue = "老师";
		String home = System.getProperty("dorlatec.api.home");
		System.setProperty("dorlatec.api.home", home.replace("/mobile/index.php", "/appUploadUserLogo.action"));
		Activity refused = open(UserSchoolInfoActivity.class);
		waitFor(() -> "未设置".equals(view(refused, R.id.tv_juese).getText().toString()));
		assertEquals("老师", DorlatecApplication.user.utvlaue);
		// With the address restored, the next visit fetches the cert flag.
		System.setProperty("dorlatec.api.home", home);

		Activity screen = open(UserSchoolInfoActivity.class);
		// The school row is only blocked once the cert flag has arrived, so the test waits for it
		// before tapping.
		waitFor(() -> DorlatecApplication.user.certflagstring != null);
		click(screen, R.id.rl_xuexiao);
		assertEquals("已实名认证，校内信息不可修改！", toast());
		assertNull(started(screen));
	}
}
