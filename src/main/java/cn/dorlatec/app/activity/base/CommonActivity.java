/*
 * Gives every screen a shared progress dialog, screen-start helpers and a receiver for
 * ACTION_EXIT. The receiver is registered in onCreate, so one broadcast reaches all open screens.
 * mContext is also set in onCreate, so subclass callbacks can use it from then on.
 */
package cn.dorlatec.app.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of every screen: the progress dialog, screen changes, and the exit broadcast that closes
 * every open screen at once.
 */
public class CommonActivity extends Activity {

	/** Sent with sendBroadcast, it finishes every screen that is open. */
	public static final String ACTION_EXIT = "cn.dorlatec.app.EXIT";

	protected Context mContext;
	private ProgressDialog progressDialog;
	private ExitListenerReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The platform hands the receiver the Activity that registered it; some hosts hand on their
		// base context instead, so this screen passes itself on.
		exitReceiver = new ExitListenerReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Passes this Activity on instead of the context argument, so the base receiver
				// acts on this screen.
				super.onReceive(CommonActivity.this, intent);
			}
		};
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app's own package.
		registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT), Context.RECEIVER_NOT_EXPORTED);
	}

	protected void unregisterListener() {
		if (exitReceiver != null) {
			// Nulling the field makes a second call do nothing; unregistering the same receiver
			// twice would throw IllegalArgumentException.
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	public void showProgressDialog(String message) {
		// One dialog per screen, made on first use and then reused with a new message.
		// setCancelable(false) means back cannot dismiss it; only closeProgressDialog does.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		// Does nothing when no dialog was made or it is already hidden, so every reply path may
		// call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void skipActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Starts cls with the string extra key = value. */
	public void skipActivity(String key, String value, Class<?> cls) {
		startActivity(new Intent(this, cls).putExtra(key, value));
	}
}
