/*
 * Runs the screen where a signed-in user types the six-digit code sent to their email, asks for a
 * new code, or skips ahead. onCreate shows the session user's email, preferring the secondary
 * email, and reads the fromEditProfile extra, which hides the skip button and tag text;
 * onNewIntent clears the pin and reads that extra again. resendCode and verifyAccount each build
 * an OtpRequest and queue it on the shared ApiClient only when the network is up, showing a
 * progress dialog that each callback hides. A successful verify, skip or back press ends in
 * navigateAfterVerify, unless the screen came from profile editing, when it just finishes.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.AdditionalProfileInfoActivity;
import com.galberia.BaseActivity;
import com.galberia.constants.Constants;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.network.ApiErrorMessage;
import com.galberia.requests.OtpRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.services.DialogHelper;
import com.galberia.views.PinView;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity {

    TextView migrationLinkView, verificationTagView, needHelpView, resendCodeView;
    PinView pinView;
    /**
     * When true, a successful verify and a back press only finish this screen and do not navigate
     * onward.
     */
    boolean fromEditProfile;
    /**
     * Shown in the title text and in the confirmation alert after a resend.
     */
    String emailAddress = "";


    @Override
    protected View getLoadingView() {
        // No loading view: the progress dialog shows instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        dialogHelper = new DialogHelper(this);
        pinView = (PinView) findViewById(R.id.pinView);
        migrationLinkView = (TextView) findViewById(R.id.txt_migration_link_account);
        verificationTagView = (TextView) findViewById(R.id.txt_verification_tag);
        needHelpView = (TextView) findViewById(R.id.txt_need_help);
        resendCodeView = (TextView) findViewById(R.id.txt_resend_code);
        // Adds the underline bit to the existing paint flags so the text looks like a link without
        // losing other flags.
        resendCodeView.setPaintFlags(resendCodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        needHelpView.setPaintFlags(resendCodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // profile email case
        emailAddress = AppSession.getInstance().getUser()
                .getEmailId();
        // A non-empty secondary email wins; otherwise the primary email id is kept.
        if (!TextUtils.isEmpty(AppSession.getInstance().getUser()
                .getSecondaryEmail())) {
            emailAddress =AppSession.getInstance().getUser()
                    .getSecondaryEmail();
        }else {
            emailAddress = AppSession.getInstance().getUser()
                    .getEmailId();
        }

        migrationLinkView.setText(getString(R.string.str_verification_title, emailAddress));

        // A missing extra counts as false, so the skip button and tag text stay visible.
        fromEditProfile = getIntent().getBooleanExtra("fromEditProfile", false);
        if (fromEditProfile) {
            findViewById(R.id.btn_Skip).setVisibility(View.GONE);
            verificationTagView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance may still hold a code typed earlier, so the pin is cleared before the
        // new request starts.
        if (pinView != null) {
            pinView.setText(null);
        }
        // getIntent() is not replaced here, so navigateAfterVerify still reads showCompleteProfile
        // from the intent that first created the activity.
        fromEditProfile = intent.getBooleanExtra("fromEditProfile", false);
        if (fromEditProfile) {
            findViewById(R.id.btn_Skip).setVisibility(View.GONE);
            verificationTagView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_Skip).setVisibility(View.VISIBLE);
            verificationTagView.setVisibility(View.VISIBLE);
        }
    }

    public void openEmailCompose(View view) {
        // Logs the help event before opening the mail composer.
        Analytics.logEvent(
                getString(R.string.ga_action_NeedHelp), null);
        AppUtils.composeHelpEmail(this);
    }

    public void onSkipClick(View view) {
        navigateAfterVerify();
    }

    /**
     * Decides where the user goes once verification is done or skipped. If MyApplication reports
     * that the session user needs migration, it stores the login type and starts the implicit
     * action named by a string resource, and this screen is not finished. Otherwise it opens home
     * with a welcome flag, sets SHOW_INVITE_CODE, may add the profile-questions screen on top, and
     * finishes.
     */
    private void navigateAfterVerify() {
        if (MyApplication.getInstance()
                .needsMigration(AppSession.getInstance().getUser())) {
            AppSession.getInstance().getPreferences()
                    .putString(Constants.LOGIN_TYPE,
                            getResources().getString(R.string.str_galberia_user_login));
            Intent intent = new Intent(
                    getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this,
                    CustomHomeActivity.class);
            intent.putExtra("showWelcome", true);
            // With CLEAR_TOP, if home is already in the task, the activities above it are removed
            // and that instance is brought forward instead of a second one being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppSession.getInstance().getPreferences()
                    .putBoolean("SHOW_INVITE_CODE", true);
            startActivity(intent);
            // A new member then answers the business's extra profile questions, over home.
            if (getIntent().getBooleanExtra("showCompleteProfile", false) && AppSession.getInstance().getBusiness() != null
                    && !AppSession.getInstance().getBusiness().getArrPrfileFields().isEmpty()) {
                startActivity(new Intent(this, AdditionalProfileInfoActivity.class));
            }
            // Finishing after both starts keeps this screen out of the back stack, so back from
            // home or the profile screen does not return here.
            finish();
        }
    }

    public void resendCode(View view) {
        sendVerificationRequest();
    }

    private void sendVerificationRequest() {
        // The resend call passes an empty code and TYPE_SEND. verifyAccount passes the typed
        // code with TYPE_VERIFY. Both pass the current time as a string.
        OtpRequest verificationRequest = new OtpRequest(this,
                "",
                AppSession.getInstance().getUser()
                        .getVerificationMode(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(
                            String response) {
                        // The response body is not read; reaching this callback is taken as the
                        // code having been sent.
                        handleResendSuccess(response);
                    }

                    /**
                     * Removes the progress dialog and confirms
                     * that the code was sent again.
                     */
                    public void handleResendSuccess(
                            String response) {
                        hideProgressDialog();
                        // The message is built from emailAddress as set in onCreate.
                        AppUtils.showAlert(
                                VerificationCodeActivity.this,
                                "",
                                "Verification code has been sent to " + emailAddress);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(
                            VolleyError error) {
                        // The dialog is hidden first so it goes away even when no alert follows.
                        hideProgressDialog();
                        ApiErrorMessage message = new ApiErrorMessage(
                                error);
                        // An empty error body shows nothing. A JSON body shows its "errors"
                        // string. A body that is not JSON, or has no "errors" key, makes getString
                        // or the parser throw JSONException, and the raw body is shown instead.
                        if (!TextUtils.isEmpty(message.getErrorBody())) {
                            try {
                                JSONObject object = new JSONObject(
                                        message.getErrorBody());
                                AppUtils.showAlert(VerificationCodeActivity.this,
                                        "",
                                        object.getString("errors"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtils.showAlert(VerificationCodeActivity.this,
                                        "",
                                        message.getErrorBody());
                            }
                        }
                    }
                }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);

        // Offline, the request is built but never queued, and only the connection error is shown.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_please_wait), false);
            ApiClient.getInstance()
                    .addToRequestQueue(verificationRequest);
        } else {
            ConnectionErrorHandler.show(this);
        }
    }

    public void verifyAccount(View view) {
        // Exactly six characters are required. For example, "12345" shows the invalid-code alert
        // and sends nothing. The characters themselves are not checked here.
        if (pinView.getText()
                .toString()
                .length() != 6) {
            AppUtils.showAlert(this,
                    getString(R.string.str_error),
                    getString(R.string.str_valid_otp));
        } else {

            // Verify Account
            showProgressDialog("", getString(R.string.str_please_wait), false);
            OtpRequest verificationRequest = new OtpRequest(
                    this,
                    pinView.getText()
                            .toString(),
                    AppSession.getInstance().getUser()
                            .getVerificationMode(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(
                                String response) {
                            handleVerifySuccess(response);
                        }

                        /**
                         * Removes the progress dialog and either closes
                         * this screen or moves the user on.
                         */
                        public void handleVerifySuccess(
                                String response) {
                            hideProgressDialog();
                            // Clears the verification mode on the session user once the server
                            // accepts the code.
                            AppSession.getInstance().getUser()
                                    .setVerificationMode(null);
                            // From profile editing, finishing returns to the caller. Otherwise the
                            // account is marked verified in MyApplication before moving on.
                            if (fromEditProfile) {
                                finish();
                            } else {
                                MyApplication.getInstance().setAccountVerified(true);
                                navigateAfterVerify();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(
                        VolleyError error) {
                    hideProgressDialog();
                    ApiErrorMessage message = new ApiErrorMessage(
                            error);
                    // Same error handling as the resend path, but the alert has an error title.
                    if (!TextUtils.isEmpty(message.getErrorBody())) {
                        try {
                            JSONObject object = new JSONObject(
                                    message.getErrorBody());
                            AppUtils.showAlert(
                                    VerificationCodeActivity.this,
                                    getString(R.string.str_error),
                                    object.getString("errors"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showAlert(
                                    VerificationCodeActivity.this,
                                    getString(R.string.str_error),
                                    message.getErrorBody());
                        }
                    }
                }
            }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_VERIFY);

            if (AppUtils.isNetworkAvailable(this)) {
                showProgressDialog("", getString(R.string.str_please_wait), false);
                ApiClient.getInstance()
                        .addToRequestQueue(verificationRequest);
            } else {
                // The dialog was already shown above, so it is hidden again before the connection
                // error appears.
                hideProgressDialog();
                ConnectionErrorHandler.show(this);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not simply go back unless the screen came from profile editing. Otherwise it
        // acts like skip and moves the user on.
        if (fromEditProfile) {
            finish();
        } else {
            navigateAfterVerify();
        }
    }
}
