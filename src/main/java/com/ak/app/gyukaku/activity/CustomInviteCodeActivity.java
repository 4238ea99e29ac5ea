/*
 * Screen for entering an invite code, which on creation also launches the favourite-location
 * screen through an intent action, so that screen opens above it. The prompt text comes from the
 * "invitecode_text" key of the business's misc1 JSON. Submit stays disabled while the code field
 * is empty. Skipping asks for confirmation and then goes home, setting a preference flag first.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.BaseFormActivity;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;
import com.galberia.services.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInviteCodeActivity extends BaseFormActivity {
    TextView inviteCodeView;
    Button submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started right after super.onCreate, so the favourite-location screen opens above this
        // one straight away.
        Intent intent = new Intent(getString(R.string.INTENT_FAVOURITE_LOCATION));
        startActivity(intent);


        inviteCodeView = (TextView) findViewById(R.id.text_invite_code);
        submitButton = (Button) findViewById(R.id.btn_submit);

        JSONObject jObj = null;
        try {
            // If misc1 is not valid JSON or lacks the key, the JSONException is caught and the
            // text view keeps its layout text.
            jObj = new JSONObject(MyApplication.getInstance().getBusiness().getMisc1());
            inviteCodeView.setText(Html.fromHtml( jObj.getString("invitecode_text")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables submit; any text enables it.
                if (codeInput != null && codeInput.getText().length() == 0) {
                    disableSubmit();
                } else {
                    enableSubmit();
                }
            }
        });

        // Submit starts disabled until the first text change.
        disableSubmit();
    }

    private void disableSubmit() {
        submitButton.setEnabled(false);
        // Dimming to 40% opacity shows the disabled state.
        submitButton.setAlpha((float) 0.4);
    }

    private void enableSubmit() {
        submitButton.setEnabled(true);
        submitButton.setAlpha((float) 1.0);
    }

    @Override
    public void onClickHandler(View view) {
        // The keyboard is hidden before either button acts.
        AppUtils.hideKeyboard(CustomInviteCodeActivity.this, view);
        int id = view.getId();
        if (id == R.id.btn_submit) {
            submitInviteCode();
        } else if (id == R.id.invite_code_btn_skip) {
            confirmSkip();
        }
    }

    private void confirmSkip() {
        dialogHelper.showConfirmDialog(getString(R.string.str_confirm), getString(R.string.skip_msg_txt), true,
                "YES", "NO", new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm(String fieldValues) {
                        goToHome();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    @Override
    protected void goToHome() {
        Intent intent = new Intent(this, CustomHomeActivity.class);
        // bring the home screen to the front, clearing activities above it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromInviteCode", true);
        // The preference flag is stored before the home screen starts.
        AppSession.getInstance().getPreferences().putBoolean("SHOW_INVITE_CODE", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and goToHome still starts the home screen.
        super.onBackPressed();
        goToHome();
    }
}
