package com.galberia.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.galberia.AppResources;

import java.util.WeakHashMap;

/** The "no connection" notice: one dialog per screen at a time. */
public class ConnectionErrorHandler {
	private static final WeakHashMap<Activity, AlertDialog> dialogs = new WeakHashMap<>();

	public static void show(Activity activity) {
		AlertDialog shown = dialogs.get(activity);
		if (shown != null && shown.isShowing()) return;
		dialogs.put(activity, new AlertDialog.Builder(activity)
				.setTitle(AppResources.StringRes.str_no_connection_title)
				.setMessage(AppResources.StringRes.no_network_access)
				.setPositiveButton(AppResources.StringRes.ok, null)
				.show());
	}

	public static void dismiss(Activity activity) {
		AlertDialog shown = dialogs.remove(activity);
		if (shown != null && shown.isShowing()) shown.dismiss();
	}
}
