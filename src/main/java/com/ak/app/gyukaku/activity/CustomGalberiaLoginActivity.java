/*
 * Runs the combined sign-in and sign-up screen on top of the base login activity. initViews binds
 * both forms and uses the "From" extra to pick which one shows, and the migration flow may prefill
 * it. Facebook login goes through LoginPresenter, whose callback hands the fetched user to
 * handleUser. handleUser then opens profile editing, the invite code screen, the home screen or
 * OTP verification. Most exits finish this activity after starting the next screen, and the intent
 * extras chosen by the caller decide both the start-up layout and where the back button goes.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.GalberiaLoginActivity;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.requests.OtpRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.utils.LoginPresenter;

public class CustomGalberiaLoginActivity extends GalberiaLoginActivity {
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText phoneField;
    TextView birthdateView;
    TextView anniversaryDateView;

    EditText signInEmailField;
    EditText signInPasswordField;
    TextView loginNotAccountButton;
    TextView alreadyAccountButton;
    private String from;

    /**
     * The base onCreate runs first, and the layout is then bound here by initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_login_signup);
        //init the inner views and listeners
        loginView = findViewById(R.id.LoginSignup_VIEW_Login);
        signUpView =
                findViewById(R.id.LoginSignup_VIEW_SignUp);
        firstNameField = signUpView.findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
        lastNameField = signUpView.findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
        emailField = signUpView.findViewById(R.id.LoginHome_et_EmailPunchAcnt);
        passwordField = signUpView.findViewById(R.id.LoginHome_et_Password);
        confirmPasswordField = signUpView.findViewById(R.id.LoginHome_et_ConfirmPassword);
        phoneField = signUpView.findViewById(R.id.LoginHome_et_phoneNumber);
        alreadyAccountButton = (TextView) findViewById(R.id.LoginHome_btn_AlreadyAccntSignIn);
        loginNotAccountButton = (TextView) findViewById(R.id.LoginHome_BTN_LoginnotAccnt);
        birthdateView = (TextView) signUpView.findViewById(R.id.LoginHome_et_Birthdate);
        anniversaryDateView = (TextView) signUpView.findViewById(R.id.LoginHome_et_Anniversarydate);

        signInEmailField = (EditText) loginView.findViewById(R.id.LoginHome_et_EmailGalberiaSignIn);
        signInPasswordField = (EditText) loginView.findViewById(R.id.LoginHome_et_PasswordGalberiaSignIn);
        loginPresenter = new LoginPresenter(this);


        setupListeners();

        // Null "From" leaves both forms as the layout defines them. "SignUp" shows the sign-up
        // form, "MigrationDetail" picks a form from "isLogin", and any other value shows the
        // sign-in form.
        from = getIntent().getStringExtra("From");

        if (from != null) {
            if (from.equals("SignUp")) {
                signUpView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                // The current focus is cleared first so the focus request that follows lands
                // inside the form just made visible.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                signUpView.requestFocus(View.FOCUS_DOWN);
                AppUtils.showKeyboard(CustomGalberiaLoginActivity.this, signUpView);
            } else {
                if(from.equals("MigrationDetail")){
                    // A migration caller sets "isLogin" to get the sign-in form with the password
                    // field focused. Without it the sign-up form shows. Either way the keyboard is
                    // not forced open on this path.
                    if(getIntent().getBooleanExtra("isLogin", false)){
                        signUpView.setVisibility(View.GONE);
                        loginView.setVisibility(View.VISIBLE);
                        signInPasswordField.requestFocus();
                    }else{
                        signUpView.setVisibility(View.VISIBLE);
                        loginView.setVisibility(View.GONE);
                        if (getCurrentFocus() != null) {
                            getCurrentFocus().clearFocus();
                        }
                        signUpView.requestFocus(View.FOCUS_DOWN);
                    }
                    // Prefill runs after the form is chosen, so both forms get the passed details
                    // whichever one is visible.
                    prefillFromIntent();
                } else {
                    // Any "From" value other than the two above lands here.
                    loginView.setVisibility(View.VISIBLE);
                    signUpView.setVisibility(View.GONE);
                    if (getCurrentFocus() != null) {
                        getCurrentFocus().clearFocus();
                    }
                    loginView.requestFocus(View.FOCUS_DOWN);
                    AppUtils.showKeyboard(CustomGalberiaLoginActivity.this, loginView);
                }
            }
        }
    }

    /**
     * Copies the migration extras into the forms. The email goes into both forms so a later switch
     * between them keeps it. Extras that are absent give null, which leaves the field empty.
     */
    private void prefillFromIntent() {
        boolean isDataFound = getIntent().getBooleanExtra("isFound", false);
        // When the caller already has the member's details, the sign-up form becomes a confirm
        // screen. The social and sign-in links are hidden, the header reads as member details, the
        // button reads confirm, and the email field is locked with a lock icon.
        if (isDataFound) {
            findViewById(R.id.text_strip).setVisibility(View.VISIBLE);
            findViewById(R.id.login_go).setVisibility(View.GONE);
            findViewById(R.id.llBtns).setVisibility(View.GONE);
            findViewById(R.id.img_or).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_header)).setText(getString(R.string.str_member_detals));
            ((TextView) findViewById(R.id.txt_header)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.LoginHome_btn_SignUp)).setText(getString(R.string.str_confirm));
            findViewById(R.id.headerLogoSignUp).setVisibility(View.GONE);
            emailField.setEnabled(false);
            emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        }
        signInEmailField.setText(getIntent().getStringExtra("email"));
        emailField.setText(getIntent().getStringExtra("email"));
        firstNameField.setText(getIntent().getStringExtra("Fname"));
        lastNameField.setText(getIntent().getStringExtra("Lname"));
        phoneField.setText(getIntent().getStringExtra("phone"));
    }

    private void setupListeners() {

    }

    /**
     * Switch between the sign in and sign up forms, or start Facebook login
     **/
    @Override
    public void onclick_Handler(View v) {
        // Switching forms clears the form being left, so no typed data or password stays in a
        // hidden view.
        switch (v.getId()) {
            case R.id.LoginHome_btn_AlreadyAccntSignIn:
                clearSignUpFields();
                loginView.setVisibility(View.VISIBLE);
                signUpView.setVisibility(View.GONE);
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // If an email is already in the sign-in field, focus goes straight to the
                // password.
                if (!TextUtils.isEmpty(signInEmailField.getText())) {
                    signInPasswordField.requestFocus();
                }
                break;
            case R.id.LoginHome_BTN_LoginnotAccnt:
                clearSignInFields();
                loginView.setVisibility(View.GONE);
                signUpView.setVisibility(View.VISIBLE);
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // This check reads emailField after clearSignInFields ran, and that method clears
                // only the sign-in form, so a sign-up email entered earlier still moves focus to
                // the first name.
                if (!TextUtils.isEmpty(emailField.getText())) {
                    firstNameField.requestFocus();
                }
                break;

            // The llBtns container also acts as the Facebook button.
            case R.id.llBtns:
                onFacebookLoginClick();
                break;
        }
    }

    /**
     * The progress dialog goes up before the Facebook screen opens. The callback is registered
     * before launching so that a fetched user reaches handleUser.
     */
    @Override
    protected void onFacebookLoginClick() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);
        loginPresenter.setUserCallback(new LoginPresenter.UserCallback() {
            @Override
            public void onUserFetched(User user) {
                handleUser(user);
            }

            @Override
            public void onFetchError(String error) {

            }
        });
        // The dialog shown above is not hidden on this path; hideProgressDialog is called in the
        // OTP callbacks.
        openFacebookLogin();
    }

    protected void openFacebookLogin() {
        // REQUEST_FACEBOOK_LOGIN is not handled in onActivityResult here, so its result goes only
        // to the superclass.
        startActivityForResult(new Intent(this, FacebookActivity.class), REQUEST_FACEBOOK_LOGIN);
    }

    @Override
    public void onBackPressed() {
        // A migration visit returns to the login selector rather than to the previous screen.
        if ("MigrationDetail".equals(getIntent().getStringExtra("From"))) {
            openLoginSelector();
        } else if (loginView.getVisibility() == View.VISIBLE || signUpView.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * CLEAR_TOP returns to an existing selector instance and closes the activities above it, and
     * this screen then finishes.
     */
    private void openLoginSelector() {
        Intent intent = new Intent(this, LoginSelectorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the home screen by its action string with CLEAR_TOP and finishes this screen, so back
     * does not return to login.
     */
    private void openHome() {
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Start activity to enter invite code.
     */
    public void openInviteCode() {
        // Invite code entry follows the same pattern as openHome: start the screen by its action
        // string, clear the activities above it, and finish this one.
        Intent inviteCodeIntent = new Intent(
                getString(R.string.INTENT_INVITE_CODE));
        inviteCodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(inviteCodeIntent);
        finish();
    }

    /**
     * An empty verification mode means no OTP step is needed. If the user needs migration, the
     * login type is stored and profile editing opens without finishing this screen. Otherwise a
     * new Facebook sign-up goes to the invite code screen and everyone else goes home. A non-empty
     * mode requests an OTP instead.
     */
    @Override
    protected void handleUser(User user) {
        if (TextUtils.isEmpty(user.getVerificationMode())) {
            if (MyApplication.getInstance().needsMigration(user)) {
                AppSession.getInstance().getPreferences().putString(
                        Constants.LOGIN_TYPE,
                        getResources().getString(R.string.str_galberia_user_login));
                startActivity(new Intent(
                        getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
            } else {
                // The flag is stored in a field as well as being used for the choice below.
                isNewFacebookSignUp = user.isNewFacebookSignUp();
                if (isNewFacebookSignUp)
                    openInviteCode();
                else
                    openHome();
            }
        } else {
            requestOtp();
        }
    }

    private boolean isNewFacebookSignUp;

    private void requestOtp() {
        // The OTP mode is read from the session user, not from the user passed to handleUser. The
        // current time is sent as a string, and TYPE_SEND asks for a code to be sent.
        OtpRequest otpRequest = new OtpRequest(this, "", AppSession.getInstance().getUser().getVerificationMode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String oTPResponse) {

                hideProgressDialog();
                openVerificationCode();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgressDialog();
                // A failed send still opens the verification screen, where the user can ask for
                // the code again. The failure is logged to analytics.
                openVerificationCode();

                Analytics.logEvent(getString(R.string.str_otp_failure_event), null);
            }
        }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);

        // Without a network the request is never queued and an error is shown instead. The
        // progress dialog only goes up when a request is actually queued.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_please_wait), false);
            ApiClient.getInstance().addToRequestQueue(otpRequest);
        } else {
            ConnectionErrorHandler.show(this);
        }
    }

    private void openVerificationCode() {
        Intent loginIntent = new Intent(this, VerificationCodeActivity.class);
        // The verification screen is told to show profile completion after the code is checked.
        loginIntent.putExtra("showCompleteProfile", true);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onFacebookDone() {

    }

    /**
     * The age limit is not used here. The user is sent to edit their Facebook details, and this
     * screen closes.
     */
    @Override
    protected void onFacebookUserDetailsRequired(int ageLimit) {
        startActivity(new Intent(
                getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
        finish();
    }

    @Override
    protected void onFacebookSkipped() {
        openHome();
    }

    /**
     * Clear sign up form
     */
    private void clearSignUpFields() {
        // Setting null empties each field, covering the text fields and the two date views.
        firstNameField.setText(null);
        lastNameField.setText(null);
        emailField.setText(null);
        passwordField.setText(null);
        confirmPasswordField.setText(null);
        phoneField.setText(null);
        birthdateView.setText(null);
        anniversaryDateView.setText(null);

    }

    private void clearSignInFields() {
        signInEmailField.setText(null);
        signInPasswordField.setText(null);
    }

    /**
     * The superclass handles its own results first. For request 10 with RESULT_OK, the invite-code
     * screen opens when the result sets "EXTRA_Intent_From_Invite_Code", and home opens otherwise.
     * Any other result code is left alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10) {
            if (data != null
                    && data
                    .getBooleanExtra(
                            "EXTRA_Intent_From_Invite_Code",
                            false) && resultCode == RESULT_OK)
                openInviteCode();
            else if (resultCode == RESULT_OK)
                openHome();
        }
    }
}
