package com.galberia;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the framework's screens. */
public class BaseActivity extends AppCompatActivity {

	/** What a screen's action button does. */
	public enum ButtonAction {
		OPEN_SCREEN, SHARE_POPUP
	}

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(isDismissible());
	}

	/** Whether a touch outside a dialog-styled screen closes it. */
	protected boolean isDismissible() {
		return true;
	}

	public void showProgressDialog(String title, String message, boolean cancelable) {
		hideProgressDialog();
		progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
