/*
 * Keeps each Activity's last dialog in a WeakHashMap, so a screen that is gone drops its entry
 * without a dismiss call.
 */
package com.galberia.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.galberia.R;

import java.util.WeakHashMap;

/** The "no connection" notice: one dialog per screen at a time. */
public class ConnectionErrorHandler {
	private static final WeakHashMap<Activity, AlertDialog> dialogs = new WeakHashMap<>();

	public static void show(Activity activity) {
		AlertDialog shown = dialogs.get(activity);
		// A dialog already closed by OK stays in the map but is not showing, so a new one replaces
		// it.
		if (shown != null && shown.isShowing()) return;
		dialogs.put(activity, new AlertDialog.Builder(activity)
				.setTitle(R.string.str_no_connection_title)
				.setMessage(R.string.no_network_access)
				.setPositiveButton(R.string.ok, null)
				.show());
	}

	public static void dismiss(Activity activity) {
		AlertDialog shown = dialogs.remove(activity);
		if (shown != null && shown.isShowing()) shown.dismiss();
	}
}
