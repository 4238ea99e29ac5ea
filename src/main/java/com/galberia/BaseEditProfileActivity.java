package com.galberia;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.services.DialogHelper;
import com.galberia.utils.DateFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * The member's profile form: filled from the session user; Save checks the fields and, when
 * something changed, submits them. A stored birthday or anniversary is locked. With the business's
 * extra profile questions, they can be edited from here.
 */
public abstract class BaseEditProfileActivity extends BaseActivity {
	protected Context context;
	protected User currentUser;
	protected DialogHelper messageHelper;
	protected DateFormatter dateFormatter;
	protected EditText firstNameField;
	protected EditText lastNameField;
	protected EditText emailField;
	protected EditText phoneField;
	protected TextView birthdayField;
	protected TextView anniversaryField;
	/** The note that a birthday cannot be changed once saved; hidden when it is locked. */
	protected View fromEditProfileView;
	/** The dates as the server takes them (yyyy-MM-dd), or "". */
	protected String birthdayText = "";
	protected String anniversaryText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		context = this;
		messageHelper = new DialogHelper(this);
		dateFormatter = new DateFormatter(this);
		currentUser = AppSession.getInstance().getUser();
		setupViews();
		populateFields();
	}

	protected void setupViews() {
		firstNameField = (EditText) findViewById(R.id.et_first_name);
		lastNameField = (EditText) findViewById(R.id.et_last_name);
		emailField = (EditText) findViewById(R.id.et_email);
		phoneField = (EditText) findViewById(R.id.et_phone);
		birthdayField = (TextView) findViewById(R.id.tv_birthday);
		anniversaryField = (TextView) findViewById(R.id.tv_anniversary);
		fromEditProfileView = findViewById(R.id.txt_birthday_note);
		birthdayField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});
		anniversaryField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		View moreInfo = findViewById(R.id.btn_additional_info);
		moreInfo.setVisibility(AppSession.getInstance().getBusiness() != null
				&& !AppSession.getInstance().getBusiness().getArrPrfileFields().isEmpty() ? View.VISIBLE : View.GONE);
		moreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseEditProfileActivity.this, AdditionalProfileInfoActivity.class);
				intent.putExtra(getString(R.string.INTENT_Extra_inEditMode), true);
				startActivity(intent);
			}
		});
	}

	protected void populateFields() {
		firstNameField.setText(currentUser.getFirstName());
		lastNameField.setText(currentUser.getLastName());
		emailField.setText(User.getPresentableEmail(currentUser));
		phoneField.setText(currentUser.getPhoneNumber());
		birthdayText = TextUtils.isEmpty(currentUser.getBirthday()) ? "" : currentUser.getBirthday();
		anniversaryText = TextUtils.isEmpty(currentUser.getWeddingAnniversary()) ? "" : currentUser.getWeddingAnniversary();
		populateBirthday();
		if (!anniversaryText.isEmpty()) {
			anniversaryField.setText(dateFormatter.formatDate(this, anniversaryText, getString(R.string.dateFormat6)));
			lockField(anniversaryField);
		}
	}

	/** Shows the stored birthday, locked. */
	protected abstract void populateBirthday();

	/** Disables a date that may be given only once, with the lock icon. */
	protected abstract void lockField(TextView view);

	/** Checks the fields, showing the first problem; true when all are fine. */
	protected abstract boolean validateFields();

	protected abstract boolean hasProfileChanges();

	/** Sends the update; its end calls {@link #onSubmitComplete()}. */
	protected abstract void submitProfile();

	protected void onSaveClicked() {
		if (!validateFields()) return;
		if (hasProfileChanges()) {
			submitProfile();
		} else {
			messageHelper.showMessage(getString(R.string.str_no_profile_changes));
		}
	}

	/** After a saved update: the form follows the updated session user (new dates lock). */
	protected void onSubmitComplete() {
		currentUser = AppSession.getInstance().getUser();
		populateFields();
	}

	private void pickDate(final boolean birthday) {
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
				String shown = dateFormatter.formatDate(context, date, getString(R.string.dateFormat6));
				if (birthday) {
					birthdayText = date;
					birthdayField.setText(shown);
				} else {
					anniversaryText = date;
					anniversaryField.setText(shown);
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}
}
