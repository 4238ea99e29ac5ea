/*
 * Lets a user enter an email during account migration. The sign-up button hides the keyboard, then
 * checks the email if the network is up or shows a no-network toast if not. The link text comes
 * from the business misc1 JSON. Back is handled only when no user is in the session: it returns to
 * LoginSelectorActivity and clears the stored migration keys.
 */
package com.ak.app.gyukaku.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.galberia.core.AppSession;
import com.galberia.services.ProfileService;
import com.galberia.utils.AppUtils;
import com.galberia.utils.LoadingHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipDetailsActivity extends AppCompatActivity {
    protected LoadingHelper loadingHelper;
    private EditText emailEdit;
    protected ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_details);
        loadingHelper = new LoadingHelper(this);

        emailEdit = (EditText) findViewById(R.id.editTxt_edit_emailPunchAcnt);

        Button btnSignup = (Button) findViewById(R.id.btnSignUp);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the network check, so it closes either way.
                hideKeyboard();
                if (AppUtils.isNetworkAvailable(MembershipDetailsActivity.this))
                    validateEmail();
                else
                    Toast.makeText(MembershipDetailsActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
            }
        });

        try {
            JSONObject localize = new JSONObject(MyApplication.getInstance().getBusiness().getMisc1());
            TextView text_link = (TextView) findViewById(R.id.text_link_account);
            // If misc1 is not valid JSON or lacks this key, the layout's own text stays.
            text_link.setText(localize.getString("migration_link_account_text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);

    }

    /**
     * Checks the entered email address and flags it when invalid.
     */
    private void validateEmail() {
        String email = emailEdit.getText().toString().trim();

        if (!ProfileService.isValidEmail(email)) {
            // The error is shown on the field itself, and the framework clears it once the user
            // edits the text.
            emailEdit.setError(getString(R.string.str_login_valid_email));
        }
    }

    @Override
    public void onBackPressed() {
        // While a user is signed in, the back press is ignored. Without one, the selector is
        // brought to the front with CLEAR_TOP and showWelcome set to false.
        if(AppSession.getInstance().getUser() == null) {
            Intent intent = new Intent(this, LoginSelectorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("showWelcome", false);
            startActivity(intent);
            finish();
            // finish does not stop this method, so the migration keys are still removed after
            // navigation starts.
            AppSession.getInstance().getPreferences().remove(CommonUtils.MIGRATION_KEY);
            AppSession.getInstance().getPreferences().remove(CommonUtils.MIGRATION_DETAILS_KEY);
        }
    }
}
