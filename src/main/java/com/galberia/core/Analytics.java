package com.galberia.core;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Screen and event tracking through Firebase Analytics. */
public class Analytics {

	public static void logEvent(String event, Bundle params) {
		FirebaseAnalytics.getInstance(AppSession.getInstance()).logEvent(event, params);
	}

	/** The parameters of an event with one label. */
	public static Bundle label(String label) {
		Bundle params = new Bundle();
		params.putString("label", label);
		return params;
	}
}
