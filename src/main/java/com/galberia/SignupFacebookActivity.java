/*
 * initViews builds the form, the submit button leads to onSubmit, and the fields are then filled
 * from the session user. updateProfile shows a progress dialog and passes both Volley listeners to
 * the subclass's sendProfileUpdate. On success the returned user is stored in the session and in
 * currentUser before handleVerifiedUser runs; on error the dialog is hidden and the API's message
 * is shown. showMessageDialog's OK leads to navigateAfterSignup.
 */
package com.galberia;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.network.ApiErrorMessage;
import com.galberia.services.DialogHelper;
import com.galberia.services.ProfileService;
import com.galberia.utils.DateFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Completes a member's profile after signing in (Facebook, or an account missing details): the
 * form is filled from the session user, submitted as a profile update, and the server's user goes
 * to {@link #handleVerifiedUser(User)}.
 */
public abstract class SignupFacebookActivity extends BaseActivity {
	protected View signUpButton;
	protected EditText emailEdit;
	protected EditText firstNameEdit;
	protected EditText lastNameEdit;
	protected TextView birthdateText;
	protected TextView anniversaryText;
	protected TextView birthdateHintView;
	protected TextView anniversaryHintView;
	protected User currentUser;
	protected DateFormatter dateHelper;
	protected ProfileService fieldValidator = new ProfileService();
	protected DialogHelper messageHelper;
	/** The picked dates as the server takes them (yyyy-MM-dd), or "". */
	protected String birthday = "";
	protected String anniversary = "";
	protected Request<User> updateProfileRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_facebook);
		dateHelper = new DateFormatter(this);
		messageHelper = new DialogHelper(this);
		// initViews must assign signUpButton and the form fields, because the listener is set on
		// signUpButton next and populateFields fills the fields.
		initViews();
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		// Filled last, after the views exist, from whatever user the session holds at that moment.
		populateFields(AppSession.getInstance().getUser());
	}

	protected abstract void initViews();

	public abstract void populateFields(User user);

	/** Checks the form, then calls {@link #updateProfile()}. */
	public abstract void onSubmit();

	protected abstract void sendProfileUpdate(Response.Listener<User> listener, Response.ErrorListener errorListener);

	protected abstract void handleVerifiedUser(User user);

	protected abstract void navigateAfterSignup();

	protected void updateProfile() {
		// Only the error listener below hides this dialog; on success it stays up while
		// handleVerifiedUser runs.
		showProgressDialog("", getString(R.string.str_please_wait), false);
		sendProfileUpdate(new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				// The session is updated before handleVerifiedUser, so anything it calls that
				// reads AppSession sees the new user.
				AppSession.getInstance().setUser(user);
				currentUser = user;
				handleVerifiedUser(user);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				messageHelper.showMessage(new ApiErrorMessage(error).getErrorMessage());
			}
		});
	}

	/** A message whose OK goes on from the profile step. */
	protected void showMessageDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						navigateAfterSignup();
					}
				})
				.show();
	}

	protected void setupBirthdatePicker() {
		birthdateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Stored in server form first, then shown in dateFormat6 by formatting
						// that same string, so the field and the text agree.
						birthday = serverDate(year, month, day);
						birthdateText.setText(dateHelper.formatDate(SignupFacebookActivity.this, birthday,
								getString(R.string.dateFormat6)));
					}
				});
			}
		});
	}

	protected void setupAnniversaryPicker() {
		anniversaryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						anniversaryText.setText(dateHelper.formatDate(SignupFacebookActivity.this,
								serverDate(year, month, day), getString(R.string.dateFormat6)));
					}
				});
			}
		});
	}

	private void pickDate(DatePickerDialog.OnDateSetListener listener) {
		// Each picker opens on today's date, not on a date picked earlier.
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(this, listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH)).show();
	}

	private static String serverDate(int year, int month, int day) {
		// DatePicker months are zero-based, hence month + 1; Locale.US keeps ASCII digits.
		// Example: year 1990, month 0, day 5 gives 1990-01-05.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}
}
