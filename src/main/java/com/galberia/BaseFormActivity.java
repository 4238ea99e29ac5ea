/*
 * Sends a friend's invite code, typed into codeInput, as a profile update and, once the server
 * accepts it, leaves for home through the subclass's goToHome. onCreate sets the layout,
 * dialogHelper and codeInput, which submitInviteCode reads, so it must run first.
 */
package com.galberia;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.core.ApiClient;
import com.galberia.models.User;
import com.galberia.network.ErrorMessages;
import com.galberia.network.ProfileRequest;
import com.galberia.services.DialogHelper;

import java.util.HashMap;

/**
 * The invite code form: a friend's referral code, sent to the server as a profile update (the
 * server checks it against the other members' codes); once taken, home.
 */
public abstract class BaseFormActivity extends BaseActivity {
	protected EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		dialogHelper = new DialogHelper(this);
		codeInput = (EditText) findViewById(R.id.et_invite_code);
	}

	/** The form's buttons (android:onClick). */
	public abstract void onClickHandler(View view);

	protected abstract void goToHome();

	/**
	 * Both listeners hide the wait dialog shown here, so neither outcome leaves it up.
	 */
	protected void submitInviteCode() {
		showProgressDialog("", getString(R.string.str_please_wait), false);
		HashMap<String, String> params = new HashMap<>();
		// Trimmed so that spaces typed or pasted around the code are not sent with it.
		ProfileRequest.addParam("invite_code", codeInput.getText().toString().trim(), params);
		ApiClient.getInstance().addToRequestQueue(new ProfileRequest<>(this, params, new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				hideProgressDialog();
				Toast.makeText(BaseFormActivity.this, R.string.invite_code_applied, Toast.LENGTH_LONG).show();
				goToHome();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the member stays on the form, sees the error as ErrorMessages words
				// it, and may try again.
				hideProgressDialog();
				dialogHelper.showMessage(ErrorMessages.fromError(error, BaseFormActivity.this));
			}
		}, String.valueOf(System.currentTimeMillis()), null));
	}
}
