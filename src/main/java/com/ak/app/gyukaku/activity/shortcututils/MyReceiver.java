/*
 * Reacts to the system locale-change broadcast by asking LocaleChangeHelper to update the locale,
 * only on API level 25 (N_MR1) and above; other actions are logged and ignored.
 */
package com.ak.app.gyukaku.activity.shortcututils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("MyLocaleChangeReceiver", "onReceive: " + intent);
		String action = intent.getAction();
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= Build.VERSION_CODES.N_MR1) {
				new LocaleChangeHelper(context).updateLocale(true);
			}
		}
	}
}
