/*
 * An abstract sign-up form that inflates view_signup into itself and keeps its input fields for
 * subclasses. It also turns a tap on the birthday field into a date picker. The picker's choice
 * goes through onDateSelected to applyDate, which stores the date in birthdate in server form and
 * shows it reformatted in the field. A subclass that overrides onDateSelected decides whether
 * applyDate runs at all. Subclasses supply attemptSignup and can use the shared validator, account
 * service, dialog helper and hideKeyboard.
 */
package com.galberia.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.services.AccountService;
import com.galberia.services.DialogHelper;
import com.galberia.services.ProfileService;
import com.galberia.utils.DateFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * The sign-up form. Tapping the birthday opens a date picker whose choice goes to
 * {@link #onDateSelected(int, int, int)}; {@link #applyDate(int, int, int)} keeps it.
 */
public abstract class SignupView extends LinearLayout {
	protected Button signupButton;
	protected EditText firstNameField;
	protected EditText lastNameField;
	protected EditText emailField;
	protected EditText passwordField;
	protected EditText confirmPasswordField;
	protected TextView birthdateField;
	/** The chosen birthday as the server takes it (yyyy-MM-dd), or "". */
	protected String birthdate = "";
	protected ProfileService formValidator = new ProfileService();
	protected DialogHelper dialogHelper;
	protected AccountService signupService = new AccountService();

	public SignupView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the layout's views children of this view, and the findViewById
		// calls below depend on that. Moving those lookups above this line would leave every field
		// null.
		LayoutInflater.from(context).inflate(R.layout.view_signup, this, true);
		signupButton = (Button) findViewById(R.id.LoginHome_btn_SignUp);
		firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		passwordField = (EditText) findViewById(R.id.LoginHome_et_Password);
		confirmPasswordField = (EditText) findViewById(R.id.LoginHome_et_ConfirmPassword);
		birthdateField = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		dialogHelper = new DialogHelper(context);
		birthdateField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date every time, not on a birthday chosen before.
				Calendar today = Calendar.getInstance();
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						onDateSelected(year, month, dayOfMonth);
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	public abstract void attemptSignup();

	/** A date picked for the birthday (month from 0, as in Calendar). */
	protected void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
		applyDate(year, monthOfYear, dayOfMonth);
	}

	protected void applyDate(int year, int monthOfYear, int dayOfMonth) {
		// The picker's month counts from 0, hence the +1: year 1990, month 0, day 5 becomes
		// "1990-01-05". Locale.US keeps the digits ASCII whatever the device locale.
		birthdate = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		// Only the shown text uses the dateFormat6 pattern; birthdate keeps the yyyy-MM-dd form.
		birthdateField.setText(new DateFormatter(getContext()).formatDate(getContext(), birthdate,
				getContext().getString(R.string.dateFormat6)));
	}

	protected void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Flag 0 puts no condition on hiding, and this view's window token picks the window whose
		// keyboard is closed.
		keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
