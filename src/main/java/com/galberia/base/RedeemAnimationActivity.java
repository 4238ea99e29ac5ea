package com.galberia.base;

import android.content.DialogInterface;
import android.os.Bundle;

import com.galberia.R;
import com.galberia.BaseActivity;
import com.galberia.core.AppSession;
import com.galberia.utils.AppUtils;

/**
 * The redemption screen: shows its animation while it redeems (redeemPoints), then the code or the
 * failure. Offline it only says so.
 */
public abstract class RedeemAnimationActivity extends BaseActivity {
	protected int redeemableId;
	protected boolean isReward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		if (AppUtils.isNetworkAvailable(this)) {
			redeemPoints();
		} else {
			showAlertDialog(this, null, getString(R.string.no_network_access), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	protected boolean isDismissible() {
		return false;
	}

	/** Sets the layout and reads what to redeem from the intent. */
	protected abstract void initViews();

	protected abstract void redeemPoints();

	/** The points and offers changed: screens showing them reload. */
	protected void onRedeemFinished(boolean isReward) {
		AppSession.getInstance().setRefreshNeeded(true);
	}
}
