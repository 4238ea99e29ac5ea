/*
 * Fills the invite-friends screen and wires its two controls. When a user is signed in, the
 * description comes from the business's invite description, with bold runs recoloured red, or from
 * the promo title when that description is null or empty. The user's referral code and names are
 * put into the {{...}} placeholders, and the result is rendered as HTML. The padded referral code
 * and an invite message taken from the business misc4 value are shown as well. Tapping the code
 * copies it to the clipboard, and the share button runs the inherited share routine.
 */
package com.ak.app.gyukaku.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ak.app.gyukaku.R;
import com.galberia.InviteFriendsActivity;
import com.galberia.core.AppSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomInviteFriendsActivity extends InviteFriendsActivity {
    TextView inviteDescText, inviteMessageText, inviteCodeText;
    View shareButton;

    @Override
    protected void setUpViews() {
        inviteDescText = (TextView) findViewById(R.id.InviteFrndDiscText);
        inviteMessageText = (TextView) findViewById(R.id.InviteFrndText);
        inviteCodeText = (TextView) findViewById(R.id.InviteFrndInviteCode);
        shareButton = findViewById(R.id.InviteFrndShare);

        // Everything that reads user data is skipped when nobody is signed in, so the layout's own
        // texts stay; the two click listeners below are attached either way.
        if (AppSession.getInstance().getUser() != null) {
            String inviteDesc = AppSession.getInstance().getBusiness().getShareInviteCodeDescription();
            String inviteTitle = AppSession.getInstance().getBusiness().getSharePromoCodeTitle();
            if (inviteDesc != null)
                inviteDesc = inviteDesc.replace("<b>", "<font color=\"#ed1c24\"><b>").replace("</b>", "</b></font>");
            if (inviteDesc != null && inviteDesc.length() > 0) {
                inviteDescText.setText(
                        Html.fromHtml(
                                inviteDesc
                                        .replace("{{referral_code}}", AppSession.getInstance().getUser().getReferralCode())
                                        .replace("{{first_name}}", AppSession.getInstance().getUser().getFirstName())
                                        .replace("{{last_name}}", AppSession.getInstance().getUser().getLastName())
                        )
                );
            } else {
                inviteDescText.setText(
                        Html.fromHtml(
                                inviteTitle
                                        .replace("{{referral_code}}", AppSession.getInstance().getUser().getReferralCode())
                                        .replace("{{first_name}}", AppSession.getInstance().getUser().getFirstName())
                                        .replace("{{last_name}}", AppSession.getInstance().getUser().getLastName())
                        )
                );
            }

            // The spaces only pad the code on screen; the copy handler trims them off again before
            // building the clip.
            inviteCodeText.setText(" " + AppSession.getInstance().getUser().getReferralCode() + " ");

            //set invite friend text
            String misc4 = MyApplication.getInstance().getBusiness().getMisc4();
            // misc4 may hold either JSON with an earn_msg field or plain HTML text, and
            // isValidJson picks the branch.
            if (isValidJson(misc4)) {
                JSONObject jsonObject = null;
                try {
                    // isValidJson also accepts a JSON array, but a JSONObject cannot be built from
                    // one, so that case ends in the catch with the message text left unchanged.
                    jsonObject = new JSONObject(misc4);
                    String invitefriend = jsonObject.optString("earn_msg");
                    if (!TextUtils.isEmpty(invitefriend)) {
                        inviteMessageText.setText(Html.fromHtml(invitefriend));
                    } else {
                        inviteMessageText.setText(Html.fromHtml(MyApplication.getInstance().getBusiness().getMisc4()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Non-JSON misc4 is rendered as HTML directly; an empty or null value leaves the
                // layout's default text.
                if (!TextUtils.isEmpty(MyApplication.getInstance().getBusiness().getMisc4()))
                    inviteMessageText.setText(Html.fromHtml(MyApplication.getInstance().getBusiness().getMisc4()));
            }
        }

        inviteCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the shown text rather than the session value, so the trim is what strips
                // the display padding.
                String referralCode = inviteCodeText.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", referralCode);
                clipboard.setPrimaryClip(clip);
                // The tap-to-copy hint switches to the copied message, and nothing in this class
                // sets it back.
                TextView tapToCopyText = (TextView) findViewById(R.id.InviteFrndTapToCopy);
                tapToCopyText.setText(getString(R.string.str_copied_clipboard));
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInviteCode();
            }
        });
    }

    /**
     * Tries the object parser first and falls back to the array parser, returning false only when
     * both throw.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);

            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
