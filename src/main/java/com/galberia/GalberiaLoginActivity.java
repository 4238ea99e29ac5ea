package com.galberia;

import android.content.Intent;
import android.view.View;

import com.galberia.utils.LoginPresenter;

/**
 * The login screen's base: the sign-in and sign-up forms, and Facebook sign-in, whose account
 * (FacebookActivity's result, request 8888) the presenter sends to the server.
 */
public abstract class GalberiaLoginActivity extends BaseActivity {
	public static final int REQUEST_FACEBOOK_LOGIN = 8888;

	protected View loginView;
	protected View signUpView;
	protected LoginPresenter loginPresenter;

	protected abstract void initViews();

	/** The forms' buttons (android:onClick). */
	public abstract void onclick_Handler(View v);

	protected abstract void onFacebookLoginClick();

	/** The member the server answered for the Facebook account. */
	protected abstract void handleUser(com.galberia.models.User user);

	/** Facebook sign-in has ended, with or without a member. */
	protected abstract void onFacebookDone();

	/** The Facebook account lacks what the program needs, such as the birthday for its age limit. */
	protected abstract void onFacebookUserDetailsRequired(int ageLimit);

	/** Facebook sign-in was left without an account. */
	protected abstract void onFacebookSkipped();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_FACEBOOK_LOGIN) return;
		if (resultCode == RESULT_OK && data != null) {
			loginPresenter.connectWithFacebook(data);
		} else {
			hideProgressDialog();
			onFacebookDone();
			onFacebookSkipped();
		}
	}
}
