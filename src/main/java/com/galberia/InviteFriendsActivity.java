package com.galberia;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.core.AppSession;

/** The invite screen: the member's referral code and a way to share it. */
public abstract class InviteFriendsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		setUpViews();
	}

	protected abstract void setUpViews();

	/** The share sheet with the invite and the member's referral code; signed out, the login. */
	protected void shareInviteCode() {
		if (AppSession.getInstance().getUser() == null) {
			startActivity(new Intent(getString(R.string.INTENT_LOGIN)));
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_message,
				AppSession.getInstance().getUser().getReferralCode()));
		startActivity(Intent.createChooser(send, getString(R.string.str_invite_friends)));
	}
}
