/*
 * Shows the business's app disclaimer rendered from HTML, with links made tappable by
 * LinkMovementMethod.
 */
package com.ak.app.gyukaku.activity;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galberia.BaseScreenActivity;
import com.galberia.core.AppSession;

public class CustomInfoActivity extends BaseScreenActivity {
    TextView disclaimerView;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_info_screen);
        disclaimerView = findViewById(R.id.Info_tv_AppDisclaimer);
        // With an empty or null disclaimer the text view keeps its layout content.
        if (!TextUtils.isEmpty(AppSession.getInstance().getBusiness().getAppDisclaimer())) {
            disclaimerView.setText(Html.fromHtml(AppSession.getInstance().getBusiness().getAppDisclaimer()));
            disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
