/*
 * Checks the settings screen. The chosen font size is marked by a red background, and both it and
 * the switch survive reopening. Tapping the version asks the server for an update, and confirming
 * opens the download link.
 */
package cn.dorlatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import cn.dorlatec.app.activity.UserSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	private static int background(Activity screen, int id) {
		ColorDrawable drawable = (ColorDrawable) view(screen, id).getBackground();
		// A view with no background counts as 0, which is what an unmarked size reads as.
		return drawable == null ? 0 : drawable.getColor();
	}

	@Test
	public void fontSizeAndSwitchAreKept() {
		Activity screen = open(UserSetActivity.class);
		int red = screen.getResources().getColor(R.color.red);
		assertEquals(red, background(screen, R.id.txt_middle));
		// Moves the mark to large and turns the switch on; both must hold on a new instance of the
		// screen.
		click(screen, R.id.txt_large);
		click(screen, R.id.slipBtn);

		Activity again = open(UserSetActivity.class);
		assertEquals(red, background(again, R.id.txt_large));
		assertEquals(0, background(again, R.id.txt_middle));
		assertTrue(again.findViewById(R.id.slipBtn).isSelected());
	}

	@Test
	public void versionCheckOffersTheUpdate() {
		Activity screen = open(UserSetActivity.class);
		assertEquals("V1.0", view(screen, R.id.version).getText().toString());
		click(screen, R.id.version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the change notes the server returned.
		assertEquals("新增评论回复功能", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work start the download intent before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.example/dorlatec-1.1.apk", download.getDataString());
	}
}
