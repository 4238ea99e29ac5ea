/*
 * Extends the base profile-edit screen with a postal-code field that accepts either a five-digit
 * code or a letter-first seven-character code, plus a migrate button and a favourite-location
 * picker. setupViews wires the views, and a text watcher keeps zipCodeValid current as the user
 * types; validateFields reads that flag before submission. submitProfile gathers the field values
 * and the device locale into a parameter map and queues a ProfileRequest whose listeners close the
 * progress dialog and show an alert. When migration is allowed and the session user has a
 * verification mode, onCreate sends a similar request and sets the migrate button's visibility
 * from the result.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseEditProfileActivity;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.models.User;
import com.galberia.network.ErrorMessages;
import com.galberia.network.ProfileRequest;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;

import static com.galberia.network.ErrorMessages.toDisplayMessage;

public class CustomEditProfileActivity extends BaseEditProfileActivity {

    /**
     * Assigned in setupViews; the watcher, validateFields, hasProfileChanges and submitProfile all
     * read it afterwards.
     */
    private EditText postalCodeField;
    /**
     * Starts true so an untouched prefilled code passes validation. Only the watcher changes it,
     * and only for non-empty text; validateFields ignores it when the field is empty, so a stale
     * value left after clearing the field has no effect.
     */
    private boolean zipCodeValid = true;
    /**
     * Visible only while the session user's verification mode is non-empty, set both on resume and
     * after the verification refresh.
     */
    protected Button migrateButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh request runs only when both conditions hold; otherwise onResume alone
        // decides the button's visibility.
        if (AppSession.getInstance().getBusiness().isMigrationAllowed()
                && !TextUtils.isEmpty(AppSession.getInstance().getUser().getVerificationMode())) {
            refreshVerificationStatus();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        migrateButton = (Button) findViewById(R.id.btnMigrate);
        // ORing the flag keeps the paint flags already set and only adds the underline.
        migrateButton.setPaintFlags(migrateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The picker opened here is read back in onResume, which writes the chosen location's name
        // into this same view.
        View favLocation = findViewById(R.id.LoginHome_et_FavLocation);
        favLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavouriteLocation();
            }
        });

        emailField.setVisibility(View.VISIBLE);
        postalCodeField = (EditText) findViewById(R.id.etPostalCode);
        // A stored literal "null" string is treated as no code. The length limit starts at the
        // stored length, e.g. 5 for "12345", so the prefilled code cannot grow until an edit lets
        // the watcher reset the limit to 5 or 7.
        if (!TextUtils.isEmpty(currentUser.getZipCode()) && !currentUser.getZipCode().equalsIgnoreCase("null")) {
            postalCodeField.setText(currentUser.getZipCode());
            setZipLengthLimit(currentUser.getZipCode().length());
        }
        postalCodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so startsWithDigit never calls charAt(0) on an empty
                // string and zipCodeValid keeps its last value.
                if (s.length() > 0) {
                    // The first character picks the format: "1234" gives limit 5 and invalid,
                    // "12345" valid; "K1A0B1" goes to the letter-first check, which turns it into
                    // "K1A 0B1", seven characters and valid.
                    if (startsWithDigit(s.toString())) {
                        setZipLengthLimit(5);
                        zipCodeValid = (s.length() == 5);
                    } else {
                        setZipLengthLimit(7);
                        zipCodeValid = isValidCanadianPostal(s.toString());
                    }
                }
            }
        });


    }

    // Inserts the separating space after the third character, then checks the letter-first 7-char form
    private boolean isValidCanadianPostal(String posStr) {
        try {

            // setText here fires onTextChanged again; that nested pass finds the space at index 3
            // and inserts nothing, so the space is added once. Its flag result is then overwritten
            // by this call's return.
            if ((posStr.length() > 3) && (posStr.charAt(3) != ' ')) {
                StringBuilder sb = new StringBuilder(posStr);
                sb.insert(3, ' ');
                posStr = sb.toString();
                postalCodeField.setText(posStr);
                // Moves the cursor to the end of the rewritten text so typing continues after the
                // inserted space.
                postalCodeField.setSelection(posStr.length());
            }

            // Only the first character is checked for being a letter, then the total length must
            // be exactly 7 with the space included. Any exception, such as charAt on empty input,
            // falls through to false.
            char c = posStr.charAt(0);
            boolean isZipCodeValid = Character.isLetter(c);
            return isZipCodeValid && (posStr.length() == 7);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces every filter on the field with one length filter, so any filters set earlier are
     * dropped.
     */
    private void setZipLengthLimit(int limit) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(limit);
        postalCodeField.setFilters(fArray);
    }


    /**
     * Callers must pass non-empty input; only ASCII '0' to '9' count as digits.
     */
    private boolean startsWithDigit(String input) {
        char c = input.charAt(0);
        return c >= '0' && c <= '9';
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a location chosen in the picker shows when the user returns to
        // this screen.
        if (CommonUtils.selectFavouriteLocation() != null)
            ((TextView) findViewById(R.id.LoginHome_et_FavLocation)).setText(CommonUtils.selectFavouriteLocation().getName().trim());
        // Reads the user from the session again each time, so the button follows verification-mode
        // changes made while this screen was hidden.
        User userModel = AppSession.getInstance().getUser();
        updateMigrateButton(userModel);
    }

    private void updateMigrateButton(User userModel) {
        if (!TextUtils.isEmpty(userModel.getVerificationMode())) {
            migrateButton.setVisibility(View.VISIBLE);
        } else
            migrateButton.setVisibility(View.GONE);
    }

    public void openVerificationScreen(View view) {
        // An empty email does not block the verification screen; only a non-empty, invalid one
        // does, with focus and an error message.
        if (emailField != null)
            if (emailField.getText().toString().trim().length() > 0 && !ProfileService.isValidEmail(emailField.getText().toString().trim())) {
                emailField.requestFocus();
                messageHelper.showMessage(getResources().getString(R.string.str_error_email));
                return;
            }
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        // Tells the verification screen it was opened from profile editing.
        intent.putExtra("fromEditProfile", true);
        startActivity(intent);
    }

    private void openFavouriteLocation() {
        // Implicit intent whose action string comes from resources; the destination is whatever
        // activity handles that action.
        startActivity(new Intent(getString(R.string.INTENT_FAVOURITE_LOCATION)));
    }

    @Override
    protected boolean validateFields() {
        // Checks stop at the first failure. Any empty required field focuses the first-name field
        // whichever one is empty.
        if (firstNameField.getText().toString().trim().length() == 0
                || lastNameField.getText().toString().trim().length() == 0 || emailField.getText().toString().trim().length() == 0) {
            firstNameField.requestFocus();
            messageHelper.showMessage(getResources().getString(R.string.info_text_enterallfld));
            return false;
        } else {
            if (!ProfileService.isValidName(firstNameField.getText().toString().trim())) {
                firstNameField.requestFocus();
                messageHelper.showMessage(getResources().getString(R.string.str_error_validfield, getString(R.string.str_fname)));
                return false;
            } else if (!ProfileService.isValidName(lastNameField.getText().toString().trim())) {
                lastNameField.requestFocus();
                messageHelper.showMessage(getResources().getString(R.string.str_error_validfield, getString(R.string.str_lname)));
                return false;
            } else if (!ProfileService.isValidEmail(emailField.getText().toString().trim())) {
                emailField.requestFocus();
                messageHelper.showMessage(getResources().getString(R.string.str_error_email));
                return false;
            } else if (phoneField.getText().toString().trim().length() != 0 && phoneField.getText().toString().trim().length() < 7) {
                phoneField.requestFocus();
                messageHelper.showMessage(getResources().getString(R.string.str_error_phone));
                return false;
            } else if (anniversaryField != null && anniversaryField.isEnabled() && !ProfileService.isValidAnniversary(context, "" + anniversaryField.getText(),
                    "" + birthdayField.getText(), context.getResources().getString(R.string.dateFormat5))) {
                messageHelper.showMessage(context.getString(R.string.str_valid_anniversary));
                return false;
            } else if (!AppUtils.isNetworkAvailable(this)) {
                messageHelper.showMessage(getResources().getString(R.string.no_network_access));
                return false;
            } else if (postalCodeField.getText().toString().length() > 0 && !zipCodeValid) {
                messageHelper.showMessage(getString(R.string.str_error_zip_code));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void populateBirthday() {
        // Only a stored, non-empty birthday is shown and locked; otherwise the field stays
        // editable.
        if (birthdayField != null && currentUser.getBirthday() != null && !currentUser.getBirthday().equals("")) {
            try {
                // Shown in dateFormat6; if formatting throws, the raw stored string is shown
                // instead.
                birthdayField.setText(dateFormatter.formatDate(context, currentUser.getBirthday(), context.getResources().getString(R.string.dateFormat6)));
            } catch (Exception ex) {
                ex.printStackTrace();
                birthdayField.setText(currentUser.getBirthday());
            }
            birthdayField.setEnabled(false);
            // On API 17 and later the relative variant places the lock icon at the end edge, which
            // flips in right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                birthdayField.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
            } else {
                birthdayField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
            }
            if (fromEditProfileView != null) {
                fromEditProfileView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean hasProfileChanges() {
        // Names and email compare case-insensitively, so changing only letter case does not count
        // as a change.
        boolean firstNameUnchanged = firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName());
        boolean changed = false;
        // Only compare further when a stored value differs or birthday/anniversary are still unset
        if (!firstNameUnchanged
                || !lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName())
                || !emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser))
                || phoneField != null && !phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber())
                || currentUser.getBirthday() == null || currentUser.getBirthday().equalsIgnoreCase("null")
                || currentUser.getWeddingAnniversary() == null || currentUser.getWeddingAnniversary().equalsIgnoreCase("null")) {
            // Birthday and anniversary count only when enabled and non-empty, so a birthday locked
            // by populateBirthday never marks the profile changed.
            if (birthdayField != null && birthdayField.isEnabled() && birthdayField.getText().toString().trim().length() > 0) {
                changed = true;
            }
            if (anniversaryField != null && anniversaryField.isEnabled() && anniversaryField.getText().toString().trim().length() > 0) {
                changed = true;
            }
            // Inside the gate, a missing phone field counts as a change on its own.
            if (!firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName())
                    || !lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName())
                    || !emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser)) || phoneField == null
                    || !phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber())) {
                changed = true;
            }
        }
        // Compared outside the gate. Non-empty text differing from the stored code counts, as does
        // any stored code when the field is empty; "K1A 0B1" versus "k1a 0b1" counts as unchanged.
        if (postalCodeField.getText().toString().length() > 0
                ? currentUser.getZipCode() == null || !currentUser.getZipCode().equalsIgnoreCase(postalCodeField.getText().toString())
                : currentUser.getZipCode() != null) {
            changed = true;
        }
        return changed;
    }

    @Override
    protected void submitProfile() {
        // Shown first; the success and error listeners both hide it.
        showProgressDialog("", getString(R.string.updating_profile), false);
        Response.Listener<User> successListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                // The returned user is not read; the alert only confirms the update.
                handleUpdated(user);
            }

            private void handleUpdated(User user) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();

                String errorMessage = null;

                try {
                    // A missing network response throws here and leaves the message null, so the
                    // fallback from ErrorMessages.fromError is used.
                    errorMessage = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    // Stack traces are printed only outside release builds.
                    if (!AppSession.getInstance().isReleaseBuild()) {
                        e.printStackTrace();
                    }
                }
                if (errorMessage == null) {
                    errorMessage = ErrorMessages.fromError(error, CustomEditProfileActivity.this);
                }
                showAlertDialog("Error", toDisplayMessage(errorMessage));
            }
        };

        HashMap<String, String> params = new HashMap<>();
        if (firstNameField != null) {
            ProfileRequest.addParam("first_name", firstNameField.getText().toString().trim(), params);
        }

        if (lastNameField != null) {
            ProfileRequest.addParam("last_name", lastNameField.getText().toString().trim(), params);
        }

        if (emailField != null) {
            ProfileRequest.addParam("email", emailField.getText().toString().trim(), params);
        }

        if (phoneField != null) {
            ProfileRequest.addParam("phone", phoneField.getText().toString().trim(), params);
        }

        if (birthdayField != null) {
            // Birthday and anniversary send the stored birthdayText and anniversaryText values
            // rather than the fields' text.
            ProfileRequest.addParam("birthday", birthdayText, params);
        }

        if (anniversaryField != null) {
            ProfileRequest.addParam("anniversary", anniversaryText, params);
        }

        if (postalCodeField != null) {
            // Sent untrimmed, as displayed, including the inserted space.
            ProfileRequest.addParam("zip_code", postalCodeField.getText().toString(), params);
        }


        try {
            if (AppSession.getInstance().getApplicationContext() != null) {
                Locale locale = AppSession.getInstance().getApplicationContext().getResources().getConfiguration().locale;
                if (!AppUtils.isBlank(locale.getCountry())) {
                    // Produces a tag such as "en-CA" when a country is set; otherwise the locale's
                    // string form, such as "en", is sent.
                    ProfileRequest.addParam("preferred_locale", locale.getLanguage() + "-" + locale.getCountry(), params);
                } else {
                    ProfileRequest.addParam("preferred_locale", locale + "", params);
                }
            }
        } catch (Exception ex) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                ex.printStackTrace();
            }
        }


        ProfileRequest profileUpdateRequest = new ProfileRequest(CustomEditProfileActivity.this,
                params, successListener, errorListener, String.valueOf(System.currentTimeMillis()),
                new ProfileRequest.Callback() {
                    @Override
                    public void onComplete() {
                        // onSubmitComplete is posted to the UI thread rather than run on whatever
                        // thread calls onComplete.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSubmitComplete();
                            }
                        });

                    }
                });

        ApiClient.getInstance().addToRequestQueue(profileUpdateRequest);
    }

    @Override
    protected void lockField(TextView view) {
        // Disables the view and adds the same end-edge lock icon used for the birthday.
        view.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock, 0);
        }
    }

    /**
     * Sends a profile request carrying only the session user's first name, added only when the
     * first-name field exists, and passes no completion callback, so onSubmitComplete never runs
     * for it.
     */
    void refreshVerificationStatus() {
        showProgressDialog("", getString(R.string.str_please_wait), false);

        Response.Listener<User> successListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                handleMigrateStatus(user);
            }

            private void handleMigrateStatus(User bizz) {
                hideProgressDialog();
                // Ignores the returned user and reads the verification mode from the session, the
                // same rule updateMigrateButton applies.
                if (!TextUtils.isEmpty(AppSession.getInstance().getUser().getVerificationMode())) {
                    migrateButton.setVisibility(View.VISIBLE);
                } else
                    migrateButton.setVisibility(View.GONE);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                String errorMessage = null;

                try {
                    errorMessage = new String(error.networkResponse.data, "utf-8");
                } catch (Exception ex) {
                    // Unlike submitProfile, the trace is printed in all builds.
                    ex.printStackTrace();
                }
                if (errorMessage == null)
                    errorMessage = ErrorMessages.fromError(error, CustomEditProfileActivity.this);
                showAlertDialog("Error", toDisplayMessage(errorMessage));
            }
        };

        HashMap<String, String> params = new HashMap<>();
        if (firstNameField != null)
            ProfileRequest.addParam("first_name", AppSession.getInstance().getUser().getFirstName(), params);

        ProfileRequest profileUpdateRequest = new ProfileRequest(this,
                params, successListener, errorListener, String.valueOf(System.currentTimeMillis()), null);

        ApiClient.getInstance().addToRequestQueue(profileUpdateRequest);
    }
}
