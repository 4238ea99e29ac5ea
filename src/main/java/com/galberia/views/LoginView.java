/*
 * Inflates the sign-in layout into this view and wires its button to attemptLogin, which
 * subclasses supply together with goToHome. After a sign-in, openInviteCodeScreen picks between
 * the invite-code screen and home. The progress helpers pass through to the host activity's
 * dialog, so the view must sit in a BaseActivity.
 */
package com.galberia.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.services.AccountService;
import com.galberia.services.DialogHelper;
import com.galberia.services.ProfileService;

/**
 * The sign-in form: email, password and the sign-in button, which calls {@link #attemptLogin()}.
 */
public abstract class LoginView extends LinearLayout {
	protected final Context context;
	protected EditText emailField;
	protected EditText passwordField;
	protected ProfileService validator = new ProfileService();
	protected DialogHelper alertHelper;
	protected AccountService loginService = new AccountService();

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is attached to this LinearLayout, so the findViewById calls below find its
		// fields. Those lookups must stay after this line.
		LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
		emailField = (EditText) findViewById(R.id.LoginHome_et_EmailGalberiaSignIn);
		passwordField = (EditText) findViewById(R.id.LoginHome_et_PasswordGalberiaSignIn);
		alertHelper = new DialogHelper(context);
		findViewById(R.id.LoginHome_btn_SignIn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
	}

	public abstract void attemptLogin();

	protected abstract void goToHome();

	/**
	 * The invite-code step, offered once a sign-in on this device (until the member has passed
	 * it, "SHOW_INVITE_CODE"), when the app shows invite codes; else home.
	 */
	protected void openInviteCodeScreen(Context context) {
		// The invite step is shown only when the doShowInviteCode resource is true and
		// SHOW_INVITE_CODE is still false; a missing key reads as false. Otherwise the member goes
		// home.
		if (context.getResources().getBoolean(R.bool.doShowInviteCode)
				&& !AppSession.getInstance().getPreferences().getBoolean("SHOW_INVITE_CODE")) {
			Intent intent = new Intent(context.getString(R.string.INTENT_INVITE_CODE));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The passed context must be an Activity: it is finished after the start, so the
			// sign-in screen closes.
			context.startActivity(intent);
			((android.app.Activity) context).finish();
		} else {
			goToHome();
		}
	}

	/**
	 * Casts the kept context to BaseActivity, which fails for any other host.
	 */
	protected void showProgress(String title, String message, boolean cancelable) {
		((com.galberia.BaseActivity) context).showProgressDialog(title, message, cancelable);
	}

	protected void dismissProgress() {
		((com.galberia.BaseActivity) context).hideProgressDialog();
	}
}
