/*
 * Collects a user's name, email and password, checks them in order, and sends them to
 * MigrationManager to migrate an existing account. A callback set before each request routes the
 * result: success goes to handleMigratedUser, failure to a sign-in alert. handleMigratedUser
 * either opens the invite-code screen or requests a one-time code and then opens the verification
 * screen. Each successful route starts the next screen and finishes this one, so it leaves the
 * back stack.
 */
package com.ak.app.gyukaku.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.core.Analytics;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.requests.OtpRequest;
import com.galberia.services.DialogHelper;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.utils.MigrationManager;

import java.util.HashMap;

public class MigrationActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Shows validation messages; built in initViews, so it is null before onCreate has run.
   */
  protected DialogHelper messenger;

  protected Button migrateButton;
  protected EditText firstNameField;
  protected EditText lastNameField;
  protected EditText emailField;
  protected EditText passwordField;
  /**
   * Checks for empty fields; it is null until initViews runs, and attemptMigration needs it.
   */
  protected ProfileService validator = null;
  /**
   * Carries the migration request; attemptMigration sets its callback before calling migrate.
   */
  MigrationManager migrationService;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard hidden when the screen opens, even though the form has text fields.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_migration);
    initViews();
  }

  protected void initViews() {
    String emailText = "";
    if (getIntent() != null) {
      // Pre-fills the email from the launching intent's "email" extra; with no intent the field
      // stays empty.
      emailText = getIntent().getStringExtra("email");
    }
    messenger = new DialogHelper(this);
    migrationService = new MigrationManager(this);
    validator = new ProfileService();
    firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
    lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
    emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
    passwordField = (EditText) findViewById(R.id.LoginHome_et_Password);
    migrateButton = (Button) findViewById(R.id.btn_migrate);
    migrateButton.setOnClickListener(this);

    emailField.setText(emailText);

    final CheckBox checkbox = (CheckBox) findViewById(R.id.checkBoxPasswordSignup);
    // Toggles whether the password is shown as plain text or masked.
    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          passwordField.setTransformationMethod(null);
          // Changing the transformation method resets the cursor, so it is moved back to the end
          // of the existing text in both branches.
          passwordField.setSelection(passwordField.getText().toString().length());
        } else {
          passwordField.setTransformationMethod(new PasswordTransformationMethod());
          passwordField.setSelection(passwordField.getText().toString().length());
        }
      }
    });
  }

  /**
   * Only the migrate button is handled; any other view id falls through and does nothing.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_migrate:
        // The keyboard is hidden before the network check, so it also closes when the offline
        // toast is shown.
        hideKeyboard();
        if (AppUtils.isNetworkAvailable(this)) {
          attemptMigration();
        } else {
          Toast.makeText(this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  @Override
  protected View getLoadingView() {
    return null;
  }

  protected void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Any view in the window gives a usable token; the email field is used here.
    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
  }

  public void attemptMigration() {
    // The checks run in order and stop at the first failure, so the user sees one message at a
    // time. For example, "abc12" passes the field checks but fails the length check, because 5 is
    // less than 6.
    if (validator.hasEmptyField(emailField, firstNameField, lastNameField, passwordField)) {
      messenger.showMessage(getResources().getString(R.string.info_text_enterallfld));
      return;
    }
    if (!ProfileService.isValidName(firstNameField.getText().toString())) {
      messenger.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
      return;
    }
    if (!ProfileService.isValidName(lastNameField.getText().toString())) {
      messenger.showMessage(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
      return;
    }
    String email = emailField.getText().toString();
    if (!ProfileService.isValidEmail(email)) {
      messenger.showMessage(getString(R.string.str_error_email));
      return;
    }

    String password = passwordField.getText().toString();
    if (password.length() < 6) {
      messenger.showMessage(
          getResources().getString(R.string.info_text_password_short));
      return;
    }

    // Set before migrate so the result comes back to this activity. The failure handler ignores
    // the message it gets and always shows the fixed "email already taken" alert with a Sign In
    // option.
    migrationService.setCallback(new MigrationManager.MigrationCallback() {
      @Override public void onMigrationSuccess(final User user) {
        MigrationActivity.this.handleMigratedUser(user);
      }

      @Override public void onMigrationFailure(String s) {
        MigrationActivity.this.showAlert("Error",
            "This email is already taken. Sign in or reset your password.", true, "Sign In",
            "Cancel");
      }
    });
    // The keys use nested form-field names, "user[...]", one for each form value.
    HashMap<String, String> params = new HashMap<>();
    params.put("user[first_name]", firstNameField.getText().toString());
    params.put("user[last_name]", lastNameField.getText().toString());
    params.put("user[email]", email);
    params.put("user[password]", password);
    migrationService.migrate(params);
  }

  private void handleMigratedUser(final User user) {
    // An empty or null verification mode skips verification and goes straight to the invite-code
    // screen.
    if (TextUtils.isEmpty(user.getVerificationMode())) {
      openInviteCode();
    } else {
      sendVerificationCode();
    }
  }

  private void openVerificationCode() {
    Intent intent = new Intent(this, VerificationCodeActivity.class);
    // Tells the verification screen to continue to profile completion afterward.
    intent.putExtra("showCompleteProfile", true);
    startActivity(intent);
    finish();
  }

  protected void openInviteCode() {
    // Uses an implicit action taken from a string resource, with CLEAR_TOP so any matching screen
    // already on the stack is reused. "fromMigration" marks where the user came from.
    Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("fromMigration", true);
    startActivity(intent);
    finish();
  }

  // The verification screen is opened whether or not the code request succeeds
  private void sendVerificationCode() {
    // Reads the verification mode from the session's current user. The request is tagged with the
    // current time in milliseconds and TYPE_SEND.
    OtpRequest request =
        new OtpRequest(this, "", AppSession.getInstance().getUser().getVerificationMode(),
            new Response.Listener<String>() {
              @Override public void onResponse(String response) {
                MigrationActivity.this.hideProgressDialog();
                openVerificationCode();
              }
            }, new Response.ErrorListener() {
              @Override public void onErrorResponse(VolleyError error) {
                MigrationActivity.this.hideProgressDialog();
                openVerificationCode();
                // A failed code request is also logged as an analytics event, with no parameters.
                Analytics.logEvent(getString(R.string.str_otp_failure_event), null);
              }
            }, String.valueOf(System.currentTimeMillis()), OtpRequest.TYPE_SEND);
    // With no network, only the connection error is shown and the verification screen is not
    // opened.
    if (AppUtils.isNetworkAvailable(this)) {
      showProgressDialog("", getString(R.string.str_please_wait), false);
      ApiClient.getInstance().addToRequestQueue(request);
    } else {
      ConnectionErrorHandler.show(this);
    }
  }

  /**
   * The dialog cannot be dismissed by tapping outside it. The positive button always opens the
   * login screen with "From" set to "LogIn" and finishes this activity, whatever label it gets.
   * The negative button is added only when showNegativeButton is true.
   */
  public void showAlert(String title, String message, Boolean showNegativeButton, String button1String,
      String button2String) {
    try {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setCancelable(false);

      builder.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          Intent goToLogin = new Intent(getString(R.string.INTENT_LOGIN));
          goToLogin.putExtra("From", "LogIn");
          startActivity(goToLogin);
          finish();
        }
      });

      if (showNegativeButton) {
        builder.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
      }
      android.app.AlertDialog alert = builder.create();
      alert.show();
    } catch (Exception e) {
      // Errors while building or showing the dialog are swallowed; the stack trace is printed only
      // in non-release builds.
      if (!AppSession.getInstance().isReleaseBuild())
        e.printStackTrace();
    }
  }
}
