package com.galberia.services;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings, key first. A missing string reads as null, a missing flag as false. */
public class AppPreferences {
	private final SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences("galberia_preferences", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
