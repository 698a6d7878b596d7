/*
 * Robolectric tests for the comment screen and the comment list adapter, run against the server
 * the tests talk to. post opens UserCommitActivity for topic 7 with an optional comment to answer,
 * types the text and taps the header's right button. The tests then read the toast or the screen.
 * comment builds bare CommitBean rows that carry only an id, a nickname and content. Each test
 * posts a first comment before it relies on comment id 1 existing, so the order of steps matters.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorlatec.api.bean.CommitBean;
import cn.dorlatec.app.activity.UserCommitActivity;
import cn.dorlatec.app.adapter.CommitmentAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class CommentTest extends AppTestBase {

	/**
	 * Content comes from the id, so id 9 gives "内容9" and rows stay distinct.
	 */
	private static CommitBean comment(int id, String nickname) {
		CommitBean bean = new CommitBean();
		bean.commentid = id;
		bean.nickname = nickname;
		bean.content = "内容" + id;
		return bean;
	}

	/** Posts through the comment screen, as a reply when answering is given. */
	private static Activity post(String text, CommitBean answering) {
		Activity screen = open(UserCommitActivity.class,
				new Intent().putExtra("topicid", "7").putExtra("commit", answering));
		type(screen, R.id.et_content, text);
		click(screen, R.id.btn_head_right);
		return screen;
	}

	@Test
	public void commentAndReplyArePosted() {
		// Empty text is refused on the client, with an error on the field. With nothing to answer,
		// the reply label stays hidden.
		Activity empty = post("", null);
		assertNotNull(view(empty, R.id.et_content).getError());
		assertEquals(View.GONE, view(empty, R.id.tv_member).getVisibility());

		// A logged-out user can still post a top-level comment, and success finishes the screen.
		Activity first = post("第一条评论", null);
		waitForToast("评论成功，正在审核");
		assertTrue(first.isFinishing());

		login("13800000001", "123456");
		// The reply label shows the nickname of the answered comment.
		Activity reply = post("同意", comment(1, "游客"));
		assertEquals("回复 : 游客", view(reply, R.id.tv_member).getText().toString());
		waitForToast("评论成功，正在审核");

		// Id 9 was never posted, so the server answers 评论不存在.
		post("回复不存在的评论", comment(9, "某人"));
		waitForToast("评论不存在");
	}

	@Test
	public void rowsShowRepliesAndSupportNeedsLogin() {
		post("第一条评论", null);
		waitForToast("评论成功，正在审核");
		CommitBean first = comment(1, "张三");
		CommitBean reply = comment(2, "李四");
		// Setting both followid and follow makes row 0 a reply, so its name line has two spaces
		// before the answered name.
		reply.followid = 1;
		reply.follow = first;
		CommitBean unknown = comment(9, "王五");
		CommitmentAdapter adapter = new CommitmentAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<CommitBean>(Arrays.asList(reply, first, unknown)));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		assertEquals("李四 回复  张三", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.tv_name)).getText().toString());

		// Supporting needs a login: before one, the tap only toasts 请先登录.
		adapter.getView(1, null, parent).findViewById(R.id.tv_support).performClick();
		assertEquals("请先登录", toast());

		login("13800000001", "123456");
		adapter.getView(1, null, parent).findViewById(R.id.tv_support).performClick();
		// The count is written into the bean, so a fresh getView of row 1 shows "1".
		waitFor(() -> first.supports == 1);
		assertEquals("1", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.tv_support)).getText().toString());
		// Row 2 has the unknown id 9, so supporting it gives the not-found toast.
		adapter.getView(2, null, parent).findViewById(R.id.tv_support).performClick();
		waitForToast("评论不存在");
	}
}
