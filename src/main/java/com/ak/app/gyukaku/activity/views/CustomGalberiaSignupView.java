/*
 * Extends the library SignupView with field checks, a password visibility toggle, a birthdate
 * clear button, a future-date guard and routing after signup. The signup button hides the keyboard
 * and, when online, runs attemptSignup, which checks empty fields, names, email, password length
 * and match, and phone length before posting a form map through signupService. The success
 * callback passes the User to handleSignupUser: with no verification mode it opens the invite code
 * screen, otherwise requestOtp sends an OTP and opens VerificationCodeActivity with a
 * complete-profile flag, on success or failure alike. The view keeps its own context and progress
 * dialog, and finishes the host by casting the context to CustomGalberiaLoginActivity.
 */
package com.ak.app.gyukaku.activity.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ak.app.gyukaku.activity.CustomGalberiaLoginActivity;
import com.ak.app.gyukaku.activity.R;
import com.ak.app.gyukaku.activity.VerificationCodeActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.requests.OtpRequest;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;
import com.galberia.utils.Callbacks;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.views.SignupView;

import java.util.Calendar;
import java.util.HashMap;

public class CustomGalberiaSignupView extends SignupView implements
        View.OnClickListener {
    /**
     * Holds the last dialog created by showProgress; dismissProgress closes it only if it is still
     * showing.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Own copy of the constructor's context, used for toasts, string lookups, starting activities
     * and the casts to CustomGalberiaLoginActivity.
     */
    private Context context;
    /**
     * Both are reset on each onDateSelected call: today holds the clock at that moment,
     * selectedDate the picked day.
     */
    Calendar today,selectedDate;
    private EditText phoneField;
    /**
     * Both clear buttons get this view as their click listener, but onClick acts only on the
     * birthdate button.
     */
    private Button clearBirthdateButton,clearAnniversaryButton;

    public CustomGalberiaSignupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        signupButton.requestFocus();
        clearBirthdateButton = (Button)findViewById(R.id.view_button_clear_birthdate_text);
        clearAnniversaryButton = (Button)findViewById(R.id.view_button_clear_anniversary_text);
        phoneField=(EditText) findViewById(R.id.LoginHome_et_phoneNumber);

        clearBirthdateButton.setOnClickListener(this);
        clearAnniversaryButton.setOnClickListener(this);
        // Shows the birthdate clear button only while the birthdate field has text, so clearing
        // the field through onClick hides the button again.
        birthdateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    clearBirthdateButton.setVisibility(VISIBLE);
                } else {
                    clearBirthdateButton.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Replaces any click listener already set on signupButton; when offline a short toast is
        // shown and no validation runs.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();
                if(AppUtils.isNetworkAvailable(context)){
                    attemptSignup();
                } else {
                    Toast.makeText(CustomGalberiaSignupView.this.context,CustomGalberiaSignupView.this.context.getString(R.string.no_network_access),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // After every edit the confirm field is overwritten with the password text, so it mirrors
        // the password unless it is changed afterwards.
        this.passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPasswordField.setText(s.toString());

            }
        });

        // Same visibility toggle as on the login view: checked shows plain text, unchecked masks
        // it, and the cursor returns to the end of the text.
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxPasswordSignup);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    passwordField.setTransformationMethod(null);
                    passwordField.setSelection(passwordField.getText().toString().length());
                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordField.setSelection(passwordField.getText().toString().length());
                }
            }
        });
    }

    protected void handleSignupUser(User user) {
        // An empty or null verification mode skips the OTP step and goes straight to the invite
        // code screen.
        if (TextUtils.isEmpty(user.getVerificationMode())) {
            openInviteCode();
        } else {
            requestOtp();
        }

    }

    private void requestOtp() {
        // Both listeners dismiss the progress dialog and open the complete-profile screen, so
        // signup continues even if sending fails; only the error path logs an analytics event.
        OtpRequest otpService = new OtpRequest(context, "",
                AppSession.getInstance().getUser()
                        .getVerificationMode(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleOtpResponse(response);
                    }

                    public void handleOtpResponse(String response) {
                        dismissProgress();
                        openCompleteProfile();

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                openCompleteProfile();
                Analytics.logEvent(
                        context.getString(R.string.str_otp_failure_event), null);

            }
        }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);

        // The dialog is shown only when the request is queued, which pairs it with the
        // dismissProgress calls in the listeners.
        if (AppUtils.isNetworkAvailable(context)) {
            showProgress("", context
                    .getString(R.string.str_please_wait), false);
            ApiClient.getInstance().addToRequestQueue(otpService);
        } else {
            // This requires the hosting context to be a CustomGalberiaLoginActivity.
            ConnectionErrorHandler
                    .show(
                            (CustomGalberiaLoginActivity) context);

        }
    }

    private void openCompleteProfile() {
        // Starts VerificationCodeActivity with showCompleteProfile set to true, then finishes the
        // host activity.
        Intent intent = new Intent(context,VerificationCodeActivity.class);
        intent.putExtra("showCompleteProfile", true);
        context.startActivity(intent);
        ((CustomGalberiaLoginActivity)context).finish();
    }

    private void openInviteCode() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity in the task
        // to the front and closes the activities above it.
        Intent intent = new Intent(context.getString(R.string.INTENT_INVITE_CODE));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((CustomGalberiaLoginActivity)context).finish();
    }

    @Override
    public void onClick(View v) {
        // Clears both the shown text and the birthdate value sent in the signup map, and the text
        // watcher then hides the clear button.
        if(v.getId() ==  R.id.view_button_clear_birthdate_text){
            birthdateField.setText("");
            birthdate = "";
        }
    }

    @Override
    protected void onDateSelected(int year, int monthOfYear, int dayOfMonth) {

        // Date parts are compared field by field: a later year, a later month in the current year,
        // or a later day in the current month is rejected. For example, with the same year and
        // month, a dayOfMonth one above today fails, while today's own day passes. monthOfYear is
        // compared directly with Calendar.MONTH, which is zero-based.
        today = Calendar.getInstance();
        int currYear = today.get(Calendar.YEAR);
        int currMonth = today.get(Calendar.MONTH);
        int currDate = today.get(Calendar.DAY_OF_MONTH);

        selectedDate = Calendar.getInstance();
        selectedDate.set(year, monthOfYear, dayOfMonth);

        // Dates in the future are rejected.
        if (year > currYear || (monthOfYear > currMonth && year == currYear)
                || (dayOfMonth > currDate && year == currYear && monthOfYear == currMonth)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.str_valid_date),
                    Toast.LENGTH_LONG).show();
        }else{
            // Only a date that is not after today reaches applyDate; a rejected date leaves the
            // field unchanged.
            applyDate(year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void attemptSignup() {
        // Checks run in a fixed order and stop at the first failure, showing one message: empty
        // fields, first name, last name, email, password length, password match, then phone
        // length.
        if (formValidator.hasEmptyField(emailField, this.firstNameField, this.lastNameField, this.passwordField,
                this.confirmPasswordField)) {
            dialogHelper.showMessage(
                    getResources().getString(R.string.info_text_enterallfld));
        } else if (!ProfileService.isValidName(this.firstNameField.getText()
                .toString())) {
            dialogHelper.showMessage(context.getString(
                    R.string.str_error_validfield,
                    context.getString(R.string.str_fname_hint)));
        } else if (!ProfileService.isValidName(this.lastNameField.getText()
                .toString())) {
            dialogHelper.showMessage(context.getString(
                    R.string.str_error_validfield,
                    context.getString(R.string.str_lname_hint)));
        } else {
            String email = emailField.getText().toString();
            if (!ProfileService.isValidEmail(email)) {
                dialogHelper.showMessage(context
                        .getString(R.string.str_error_email));
            } else {

                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText()
                        .toString();

                // The length counts untrimmed characters, so five characters are rejected while
                // six pass even if some of them are spaces.
                if (password.length() < 6) {
                    dialogHelper
                            .showMessage(getResources().getString(
                                    R.string.info_text_password_short));
                } else if (password.trim()
                        .compareTo(confirmPassword.trim()) == 0) {
                    // Reached only when the trimmed password and confirm text are equal; the
                    // untrimmed password is what gets sent.
                    String phoneNumber = "" + phoneField.getText();
                    // Phone is optional: an empty field passes and is sent as an empty string,
                    // while one to six characters are rejected, so 12345 fails and 1234567 passes.
                    if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() < 7){
                        dialogHelper.showMessage(getResources()
                                .getString(R.string.str_error_phone));
                    } else {
                        // Success goes to handleSignupUser, and failure text is shown directly in
                        // a dialog.
                        signupService.setListener(new Callbacks.UserCallback() {
                            @Override
                            public void onSuccess(User user) {
                                handleSignupUser(user);

                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                dialogHelper.showMessage(errorMsg);
                            }
                        });

                        // Keys use the user[...] form names; birthday takes the birthdate field
                        // inherited from SignupView, which onClick resets to an empty string.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("user[first_name]", firstNameField.getText().toString());
                        map.put("user[last_name]", lastNameField.getText().toString());
                        map.put("user[email]", email);
                        map.put("user[password]", password);
                        map.put("user[phone]", phoneNumber);
                        map.put("user[birthday]",birthdate);
                        signupService.signup(map);
                    }

                } else {
                    dialogHelper.showMessage(getResources().getString(
                            R.string.info_text_password_mismatch));
                }
            }
        }
    }

    protected void showProgress(String title, String message,
                                boolean cancelable) {
        // Any earlier dialog is dismissed first so only one is shown at a time; exceptions from
        // creating the dialog are printed and otherwise ignored.
        this.dismissProgress();
        try {
            this.progressDialog = ProgressDialog.show(this.context, title,
                    message, true, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgress() {
        try {
            // A null or already hidden dialog is skipped, so repeated calls do nothing further.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
