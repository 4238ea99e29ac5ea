/*
 * Extends the library LoginView with a password visibility toggle, email validation and routing
 * after a successful login. attemptLogin validates the fields, lowercases the email, registers a
 * callback on loginService and starts the login when the network is available; the callback hands
 * the returned User to handleLoginUser. That method picks the next screen: with no verification
 * mode it either starts the edit-details screen when AppSession reports a migration is needed, or
 * opens the invite code screen; otherwise sendOtp queues an OTP request and opens
 * VerificationCodeActivity whether that request succeeds or fails. Several paths cast the view's
 * context to Activity or CustomGalberiaLoginActivity and finish it, so the view must be hosted by
 * such an activity.
 */
package com.ak.app.gyukaku.activity.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ak.app.gyukaku.activity.CustomGalberiaLoginActivity;
import com.ak.app.gyukaku.activity.R;
import com.ak.app.gyukaku.activity.VerificationCodeActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.requests.OtpRequest;
import com.galberia.services.AppPreferences;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;
import com.galberia.utils.Callbacks;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.views.LoginView;

public class CustomGalberiaLoginView extends LoginView {
    /**
     * Taken from the shared AppSession in the constructor; goToHome writes the invite-code flag
     * through it.
     */
    AppPreferences preferenceManager;
    public CustomGalberiaLoginView(Context context, AttributeSet attrs) {
        super(context,attrs);

        preferenceManager = AppSession.getInstance().getPreferences();
        emailField.requestFocus();

        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxPasswordLogin);

        // Checking the box shows the password as plain text by removing the transformation, and
        // unchecking restores masking; in both cases the cursor is put back at the end of the
        // text.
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

    protected void handleLoginUser(User user) {
        // An empty or null verification mode means no OTP step; the migration check reads the
        // session's user, not the user passed in.
        if (TextUtils.isEmpty(user.getVerificationMode())) {
            if (AppSession.getInstance().needsMigration(AppSession.getInstance().getUser())) {
                Analytics.logEvent(
                        Constants.LOGIN_EVENT,
                        Analytics.label(context.getResources().getString(
                                R.string.str_galberia_user_login)));
                ((Activity) context).startActivity(new Intent(context
                        .getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            } else {
                openInviteCodeScreen(context);
            }
        } else {
            // getHasMigrated is unboxed here, so it must not be null.
            sendOtp(user.getHasMigrated().booleanValue());
        }
    }

    private void sendOtp(final boolean hasMigrated) {
        // Both listeners dismiss the progress dialog and open the verification screen, so the user
        // reaches code entry even when sending fails; only the error path logs an analytics event.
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
                        openVerificationCode(hasMigrated);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                openVerificationCode(hasMigrated);
                Analytics.logEvent(
                        context.getString(R.string.str_otp_failure_event), null);

            }
        }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);

        // The progress dialog is shown only when the request is actually queued, which pairs it
        // with the dismissProgress calls in the listeners.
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

    private void openVerificationCode(boolean hasMigrated) {
        // Passes the typed email and the migration flag on to VerificationCodeActivity, then
        // finishes the host so going back does not return to this login screen.
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("type", "login");
        intent.putExtra("email", emailField.getText().toString());
        intent.putExtra("getHasMigrated", hasMigrated);
        context.startActivity(intent);
        ((CustomGalberiaLoginActivity) context)
                .finish();
    }

    @Override
    protected void goToHome() {
        Intent homeIntent = new Intent(context
                .getString(R.string.INTENT_HOME));
        // The invite-code flag is set to true before the home intent starts, and the host activity
        // is then finished.
        preferenceManager.putBoolean("SHOW_INVITE_CODE", true);
        context.startActivity(homeIntent);
        ((Activity) context).finish();
    }

    @Override
    public void attemptLogin() {

        // Check that no field is empty.
        if (validator.hasEmptyField(this.emailField, this.passwordField)) {
            alertHelper.showMessage(
                    getResources().getString(R.string.info_text_enterallfld));
        } else {
            // Store values at the time of the login attempt.
            String email = emailField.getText().toString().toLowerCase(); // email login is not case sensitive
            // Validation runs on the lowercased email, and that same lowercased value is what
            // login receives.
            if (ProfileService.isValidEmail(email)) {
                String password = passwordField.getText().toString();
                // The callback is registered before login is called; success goes to
                // handleLoginUser and failure text is shown as it arrives.
                loginService.setListener(new Callbacks.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        handleLoginUser(user);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        alertHelper.showMessage(errorMsg);
                    }
                });
                // Offline, no request is made and the connection error handler is shown on the
                // host activity instead.
                if(AppUtils.isNetworkAvailable(context)){
                    loginService.login(email, password);
                } else {
                     ConnectionErrorHandler.show((Activity) context);
                }
            } else {
                alertHelper.showMessage(context
                        .getString(R.string.str_login_valid_email));
            }
        }
    }
}
