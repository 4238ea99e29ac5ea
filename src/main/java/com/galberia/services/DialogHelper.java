package com.galberia.services;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.galberia.AppResources;

/** Simple message dialogs. */
public class DialogHelper {
	private final Context context;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(AppResources.StringRes.ok, null)
				.show();
	}
}
