package com.galberia.utils;

import android.app.Activity;

/** Kept by screens that show their own loading state. */
public class LoadingHelper {
	private final Activity activity;

	public LoadingHelper(Activity activity) {
		this.activity = activity;
	}
}
