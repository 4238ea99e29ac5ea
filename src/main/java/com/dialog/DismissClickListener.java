package com.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/** A dialog button that closes the dialog and the screen that showed it. */
public class DismissClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public DismissClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
