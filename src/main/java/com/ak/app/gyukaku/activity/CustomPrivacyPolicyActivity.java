/*
 * Shows the business's privacy policy or terms, taken from the session, as HTML with links that
 * can be clicked.
 */
package com.ak.app.gyukaku.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galberia.BaseActivity;
import com.galberia.core.AppSession;
import com.galberia.models.Card;

/**
 * The privacy policy ("action" = "privacy") or the terms ("terms") of the business settings,
 * titled by the "header_name" extra.
 */
public class CustomPrivacyPolicyActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);
    setTitle(getIntent().getStringExtra("header_name"));
    Card business = AppSession.getInstance().getBusiness();
    // Only "terms" picks the terms; any other action, or none, gives the privacy policy.
    String page = "terms".equals(getIntent().getStringExtra("action"))
        ? business.getTerms() : business.getPrivacyPolicy();
    TextView pageView = (TextView) findViewById(R.id.txt_policy);
    // A null page shows empty. LinkMovementMethod makes the links in the HTML clickable.
    pageView.setText(Html.fromHtml(page == null ? "" : page));
    pageView.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
