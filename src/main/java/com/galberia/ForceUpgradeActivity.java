package com.galberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ForceUpgradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);

        TextView versionNote = (TextView) findViewById(R.id.textview_version_note);
        versionNote.setText(getIntent().getStringExtra("EXTRA_Version_Note"));
    }

    public void processUpdate(View v) {
        // The package name selects this app's listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored so the upgrade cannot be skipped
    }

    @Override
    protected boolean isDismissible() {
        return false;
    }
}
