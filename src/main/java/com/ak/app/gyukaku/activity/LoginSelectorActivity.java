/*
 * Offers the migration choice between starting fresh and linking an existing account. It takes its
 * two texts from the business misc1 JSON. "Get started" closes the screen, and "link account"
 * opens MigrationActivity on top of it.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;

public class LoginSelectorActivity extends AppCompatActivity {

    private org.json.JSONObject localizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_selector);
        // RESULT_OK is set at creation, so the caller receives it however the screen closes, back
        // included.
        setResult(RESULT_OK);

        // Texts come from the business misc1 data. If parsing throws JSONException, the layout's default texts
        // remain.
        try {
            localizer = new org.json.JSONObject(MyApplication.getInstance().getBusiness().getMisc1());

            TextView member_tv = (TextView) findViewById(R.id.txt_member_detail);
            member_tv.setText(localizer.getString("migration_link_account"));

            TextView signup_tv = (TextView) findViewById(R.id.txt_signup_detail);
            signup_tv.setText(localizer.getString("migration_get_started"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onGetStartedClick(View view){
        // Closing here returns the RESULT_OK set in onCreate.
        finish();
    }

    public void onLinkAccountClick(View view){
        Intent intent = new Intent(this, MigrationActivity.class);
        // This screen is not finished, so back from migration returns here.
        startActivity(intent);
    }
}
