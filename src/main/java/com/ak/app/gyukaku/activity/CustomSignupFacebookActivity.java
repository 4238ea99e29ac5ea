/*
 * Lets a user finish a Facebook sign-up by reviewing profile fields pre-filled from a User,
 * validating them and sending a profile update. It then either confirms the user as verified or
 * requests an OTP and moves to the verification screen. It overrides hooks of
 * SignupFacebookActivity. populateFields records newFacebookSignUp and currentUser, which onSubmit
 * and navigateAfterSignup read later. After a successful sign-up, new Facebook users go to the
 * invite-code screen and everyone else goes home.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.SignupFacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.requests.OtpRequest;
import com.galberia.network.ProfileRequest;
import com.galberia.services.AppPreferences;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;

import java.util.HashMap;

public class CustomSignupFacebookActivity extends SignupFacebookActivity {
    /**
     * This field is false until populateFields copies it from the user. navigateAfterSignup uses
     * it to choose between the invite-code screen and home.
     */
    private boolean newFacebookSignUp;
    RelativeLayout birthDateLayout;
    EditText phoneEdit;

    @Override
    protected void initViews() {
        signUpButton = findViewById(R.id.LoginHome_btn_SignUp);
        birthDateLayout=(RelativeLayout)findViewById(R.id.rlBirthDate);
        emailEdit = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
        firstNameEdit = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
        lastNameEdit = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
        phoneEdit=(EditText)findViewById(R.id.LoginHome_et_phoneNumber);
        birthdateText = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        anniversaryText = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
        // Each picker is set up only when the layout contains its view. The anniversary view in
        // particular may be absent, and later code checks it for null.
        if (birthdateText != null)
            setupBirthdatePicker();
        if (anniversaryText != null)
            setupAnniversaryPicker();
    }

    @Override
    public void populateFields(User user) {
        currentUser = user;
        newFacebookSignUp = user.isNewFacebookSignUp();
        // A field is filled only when the user has a non-empty value, so the layout's default or
        // hint stays in place otherwise.
        if (!TextUtils.isEmpty(User.getPresentableEmail(user)))
            emailEdit.setText(User.getPresentableEmail(user));
        if (!TextUtils.isEmpty(user.getFirstName()))
            firstNameEdit.setText(user.getFirstName());
        if (!TextUtils.isEmpty(user.getLastName()))
            lastNameEdit.setText(user.getLastName());
        // Both Java null and the literal string "null" count as no birthday. A known birthday is
        // shown in dateFormat6 and locked: it is disabled, its background is removed, a lock icon
        // is added at the end and the verify underline is shown.
        if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null")) {
            birthdateText.setText(dateHelper.formatDate(getApplicationContext(), user.getBirthday(), getApplicationContext().getResources().getString(R.string.dateFormat6)));
            birthdateText.setEnabled(false);
            birthdateText.setBackground(null);
            // Relative drawables put the lock at the end side, which is the left in right-to-left
            // layouts. Versions before API 17 lack this and fall back to the right side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                birthdateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
            else
                birthdateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
            findViewById(R.id.view_underline_birthday_verify).setVisibility(View.VISIBLE);

            if (birthdateHintView != null)
                birthdateHintView.setVisibility(View.GONE);

        }
        // The anniversary is locked only when its view exists and a real value is present. Instead
        // of a lock icon it is greyed with the disabled colours.
        if (anniversaryText != null && user.getWeddingAnniversary() != null && !user.getWeddingAnniversary().equalsIgnoreCase("null")) {
            anniversaryText.setText(dateHelper.formatDate(getApplicationContext(), user.getWeddingAnniversary(), getApplicationContext().getResources().getString(R.string.dateFormat5)));
            anniversaryText.setEnabled(false);
            anniversaryText.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
            anniversaryText.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
            if (anniversaryHintView != null)
                anniversaryHintView.setVisibility(View.GONE);
        }

        // The phone is filled only when it is non-null, not "null" and not empty.
        if (user.getPhoneNumber()!=null && !user.getPhoneNumber().equalsIgnoreCase("null") && user.getPhoneNumber().length()>0)
        {
            phoneEdit.setText(user.getPhoneNumber());
        }
        // Lock the email field unless the email on record is a Facebook placeholder address
        if(!user.isGalberiaUser() && !user.isUpgradedFbUser()){
            // An address containing the Facebook email domain is left editable so the user can
            // replace it.
            if (user != null && !user.getEmailId().contains(AppSession.getInstance().getString(R.string.facebook_email_domain))) {
                emailEdit.setEnabled(false);
                if (User.getPresentableEmail(user) != null)
                    emailEdit.setText(User.getPresentableEmail(user));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    emailEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
                else
                    emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
            } else
                emailEdit.setEnabled(true);
        }else{
            // Galberia and upgraded Facebook users can always edit their email.
            emailEdit.setEnabled(true);
            emailEdit.setVisibility(View.VISIBLE);
            if (User.getPresentableEmail(user) != null)
                emailEdit.setText(User.getPresentableEmail(user));
        }
    }

    @Override
    public void onSubmit() {
         // The checks run in this order and stop at the first failure, showing one message: empty
         // required fields, first name, last name, email, then phone.
         if (fieldValidator.hasEmptyField(emailEdit, firstNameEdit, lastNameEdit)) {
            messageHelper.showMessage(getResources().getString(R.string.info_text_enterallfld));
            return;
        } else if (!ProfileService.isValidName(firstNameEdit.getText().toString())) {
            messageHelper.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
            return;
        } else if (!ProfileService.isValidName(lastNameEdit.getText().toString())) {
            messageHelper.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
            return;
        } else if (!ProfileService.isValidEmail(emailEdit.getText().toString())) {
            messageHelper.showMessage(getString(R.string.str_error_email));
            return;
        } else if(!phoneEdit.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber()) && !CommonUtils.isValidPhone(phoneEdit.getEditableText().toString())){
            messageHelper.showMessage(getResources().getString(R.string.str_error_phone));
            return;
        }
        updateProfile();
    }

    @Override
    protected void handleVerifiedUser(User user) {
        // No verification mode means no OTP step. The user is saved as GALBERIA when the stored
        // login type matches the Galberia value, and as FB otherwise.
        if (TextUtils.isEmpty(user.getVerificationMode())) {
            if( AppSession.getInstance().getPreferences().getString(Constants.LOGIN_TYPE)!=null
                    && AppSession.getInstance().getPreferences().getString(Constants.LOGIN_TYPE).equals(getResources().getString(R.string.str_galberia_user_login)))
                User.saveUpdatedUser(user, User.LoginType.GALBERIA);
            else{
                User.saveUpdatedUser(user, User.LoginType.FB);
            }
            hideProgressDialog();
            setResult(RESULT_OK);
            // The verified status is stored in preferences before the confirmation dialog is
            // shown.
            AppSession.getInstance().getPreferences().putString(Constants.VERIFICATION_STATUS, getString(R.string.str_verified));
            showMessageDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
        } else
            sendOtp();
    }

    private void sendOtp() {
        // The OTP request uses the session user's verification mode and a timestamp tag. Success
        // and failure both hide the dialog and open verification, so the user reaches that screen
        // even when sending fails. Failure also logs an analytics event.
        OtpRequest otpRequest = new OtpRequest(this, "", AppSession.getInstance().getUser().getVerificationMode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                goToVerification();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                goToVerification();
                Analytics.logEvent(getString(R.string.str_otp_failure_event), null);
            }
        }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);
        // Offline, nothing is queued and no progress dialog appears; the connection error is shown
        // and the user stays on this screen.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_please_wait), false);
            ApiClient.getRequestQueue().add(otpRequest);
        } else
            ConnectionErrorHandler.show(this);
    }

    private void goToVerification() {
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        startActivity(intent);
        // This screen closes so that back from verification does not return to the sign-up form.
        finish();
    }

    @Override
    protected void sendProfileUpdate(Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();

        // If the picker has not set a birthday, the session user's stored birthday is used. Either
        // value is then reformatted to dateFormat7 before it is sent.
        if (birthday == null || birthday.length() == 0) {
            birthday = AppSession.getInstance().getUser().getBirthday();
        }
        // The anniversary is taken from the view's current text only when the view exists.
        // Otherwise the inherited value is kept.
        if (anniversaryText != null) {
            anniversary = anniversaryText.getText().toString().trim();
        }
        if (birthday != null && birthday.length() > 0) {
            birthday = dateHelper.formatDate(getApplicationContext(), birthday, getApplicationContext().getResources().getString(R.string.dateFormat7));
        }
        if (anniversary.length() > 0) {
            anniversary = dateHelper.formatDate(getApplicationContext(), anniversary, getApplicationContext().getResources().getString(R.string.dateFormat7));
        }

        RequestQueue requestQueue = ApiClient.getRequestQueue();

        HashMap<String, String> params = new HashMap<>();
        ProfileRequest.addParam("first_name", firstName, params);
        ProfileRequest.addParam("last_name", lastName, params);

        // When the session user's email is on the Facebook domain, the entered address is sent as
        // secondary_email instead of email.
        if (AppSession.getInstance().getUser().getEmailId().contains(AppSession.getInstance().getString(R.string.facebook_email_domain)))
            ProfileRequest.addParam("secondary_email", email, params);
        else
            ProfileRequest.addParam("email", email, params);

        if (birthday != null)
            ProfileRequest.addParam("birthday", birthday, params);
        if (anniversaryText != null && anniversary != null)
            ProfileRequest.addParam("anniversary", anniversary, params);
        // phone comes from a trimmed view text, so it is passed to addParam on every update, an
        // empty string included.
        if (phone != null)
            ProfileRequest.addParam("phone", phone, params);

        // The request is kept in the inherited updateProfileRequest field and tagged with the
        // current time.
        updateProfileRequest = new ProfileRequest<>(this, params, listener, errorListener, String.valueOf(System.currentTimeMillis()), null);
        requestQueue.add(updateProfileRequest);
    }

    @Override
    protected void navigateAfterSignup() {
        AppPreferences prefsHelper = AppSession.getInstance().getPreferences();
        // This flag is set on both paths before navigation.
        prefsHelper.putBoolean(CustomHomeActivity.fromFbSignupFlag, true);
        // For a new Facebook sign-up, the flag is cleared and the user is saved as FB before the
        // invite-code screen opens. Other users go home with SHOW_INVITE_CODE set to true.
        if (newFacebookSignUp) {
            currentUser.setNewFacebookSignUp(false);
            User.saveUpdatedUser(currentUser, User.LoginType.FB);
            Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent i = new Intent(getString(R.string.INTENT_HOME));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            prefsHelper.putBoolean("SHOW_INVITE_CODE", true);
            startActivity(i);
            finish();
        }
    }
}
