/*
 * Finishes the activity it is registered with on any broadcast; the context must be an Activity.
 */
package cn.dorlatec.app.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitListenerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity) context).finish();
	}
}
