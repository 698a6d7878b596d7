/*
 * Opens the screen the manifest marks as launcher, found through the package manager, and prints
 * the visible text in its window. This checks that the app starts against the local server. print
 * walks the view tree depth first, skipping hidden views along with their children and printing
 * each non-empty text.
 */
package cn.dorlatec.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its host does it: the API stand-in runs, the manifest's launcher screen
 * opens, and what it shows is printed. README: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume, so the window holds what a user would first see.
		Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("API stand-in: " + System.getProperty("dorlatec.api.home"));
		System.out.println("Started " + cls.getName() + ", showing:");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
