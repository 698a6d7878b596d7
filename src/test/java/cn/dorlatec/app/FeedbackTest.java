/*
 * Checks the feedback screen as a logged-in user. An empty submit is refused, input is capped at
 * 140 characters with a remaining-count label, and a valid submit toasts thanks and finishes the
 * screen.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.dorlatec.app.activity.UserFeedbackActivity;

import org.junit.Test;

public class FeedbackTest extends AppTestBase {

	@Test
	public void feedbackIsSentAndKeptTo140Characters() {
		login("13800000001", "123456");
		Activity screen = open(UserFeedbackActivity.class);
		click(screen, R.id.tv_submit);
		assertNotNull(view(screen, R.id.et_content).getError());

		EditText content = (EditText) view(screen, R.id.et_content);
		// Fills the field with 140 copies of 好 by replacing the NUL chars of a new array. The
		// appended 多 must be dropped, leaving 0.
		content.setText(new String(new char[140]).replace('\0', '好'));
		content.setSelection(140);
		content.append("多");
		assertEquals(140, content.length());
		assertEquals("0", view(screen, R.id.tv_length).getText().toString());

		content.setText("希望增加夜间模式");
		// Eight characters leave 140 − 8 = 132.
		assertEquals("132", view(screen, R.id.tv_length).getText().toString());
		click(screen, R.id.tv_submit);
		waitForToast("反馈成功，感谢您提出的宝贵意见。");
		assertTrue(screen.isFinishing());
	}
}
