/*
 * Shows one redemption: the one passed in the intent, or else the signed-in user's last one.
 * onCreate resolves it, finds the views, and calls onContentReady only when a redemption was
 * found. onContentReady fills in the name and tracking code, then starts the countdown.
 * showRemainingTime posts itself again on a main-thread handler every second until the code
 * expires. onDestroy drops any pending tick.
 */
package com.galberia.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.BaseActivity;
import com.galberia.core.AppSession;
import com.galberia.models.RedeemInfo;
import com.galberia.utils.DateFormatter;

import java.util.Date;
import java.util.Locale;

/**
 * Shows a redemption (extra INTENT_Extra_RedeemInfo, else the user's last one): its reward, its
 * tracking code and the time left until it expires, counted down each second.
 */
public class RedeemPostAnimationPage extends BaseActivity {
	protected RedeemInfo redemption;
	protected ImageView qrCodeImage;
	protected TextView timerView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			showRemainingTime();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenMode(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redeem_post_animation);
		// The extra's key is read from a string resource, so the sender must use the same
		// resource.
		redemption = (RedeemInfo) getIntent().getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo));
		if (redemption == null && AppSession.getInstance().getUser() != null) {
			redemption = AppSession.getInstance().getUser().getRedeemInfo();
		}
		initViews();
		// With no redemption, the views are still found but nothing is filled in and no countdown
		// starts.
		if (redemption != null) {
			onContentReady();
		}
	}

	@Override
	protected boolean isDismissible() {
		return false;
	}

	protected void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.Redeem_qr_code);
		timerView = (TextView) findViewById(R.id.Redeem_timer);
	}

	/** Shows the redemption and starts the countdown. */
	protected void onContentReady() {
		((TextView) findViewById(R.id.Redeem_reward_name)).setText(redemption.getName());
		((TextView) findViewById(R.id.Redeem_tracking_code)).setText(redemption.getTrackingCode());
		showRemainingTime();
	}

	/** Milliseconds until the redemption expires; negative once it has. */
	protected long getRemainingMillis() {
		// A date that cannot be parsed gives 0, so the screen shows the code as expired.
		Date end = new DateFormatter(this).parseDate(this, redemption.getExpiringOn());
		return end == null ? 0 : end.getTime() - System.currentTimeMillis();
	}

	private void showRemainingTime() {
		// Integer division drops the fraction, so 999 ms left gives 0 seconds and the screen
		// already reads expired.
		long seconds = getRemainingMillis() / 1000;
		if (seconds <= 0) {
			timerView.setText(R.string.str_code_expired);
			return;
		}
		// Hours are not wrapped at 24. For example, 3725 s gives 3725/3600=1, 3725/60%60=2 and
		// 3725%60=5, shown as "1:02:05".
		timerView.setText(getString(R.string.str_code_expires_in,
				String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
		// Each call queues the next one. The chain ends only when the time runs out or onDestroy
		// removes the tick.
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onDestroy() {
		// Without this, a queued tick could run after the screen is gone and keep rescheduling
		// itself.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
