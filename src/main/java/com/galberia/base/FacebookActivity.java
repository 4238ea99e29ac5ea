/*
 * Login starts in onCreate, right after the callback is registered with a CallbackManager. The
 * Facebook login screen reports back through onActivityResult, which must forward to
 * callbackManager for any callback to fire. Every outcome sets a result and finishes, so the
 * caller gets exactly one answer.
 */
package com.galberia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in with Facebook and hands the account back as its result: "facebook_id",
 * "facebook_token", "first_name" and "last_name"; RESULT_CANCELED when there is none.
 */
public class FacebookActivity extends Activity {
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				// The current profile can be null right after login, so each name is added only
				// when present.
				Profile profile = Profile.getCurrentProfile();
				Intent account = new Intent();
				// The id and token are always included on success; only the names can be missing.
				account.putExtra("facebook_id", token.getUserId());
				account.putExtra("facebook_token", token.getToken());
				if (profile != null && profile.getFirstName() != null) {
					account.putExtra("first_name", profile.getFirstName());
				}
				if (profile != null && profile.getLastName() != null) {
					account.putExtra("last_name", profile.getLastName());
				}
				setResult(RESULT_OK, account);
				finish();
			}

			@Override
			public void onCancel() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				// An error gives the same result as a cancel, so the caller cannot tell them
				// apart.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, none of the login callbacks above would run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
