/*
 * Fills the framework's News & Offers screen with this app's adapter, which supports editing.
 * createAdapter wraps each item in a holder that says whether the offer can be redeemed.
 * setEditMode passes the edit state to the adapter. Redeeming asks for confirmation and then opens
 * the redeem animation. Deleting removes the item at once; the OK and Undo answers of one dialog
 * decide whether the server deletes it or the item goes back.
 */
package com.ak.app.gyukaku.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ak.app.gyukaku.activity.adapter.NewsOffersAdapter;
import com.ak.app.gyukaku.activity.notification.UserNotificationHolder;
import com.galberia.NewsOffersActivity;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.utils.DateFormatter;

import java.util.ArrayList;

/**
 * News & Offers: offers (with Redeem on those already started) then news, which can be deleted in
 * edit mode.
 */
public class CustomNewsRewardsActivity extends NewsOffersActivity {

	@Override
	protected boolean isEditable() {
		return true;
	}

	@Override
	public com.galberia.adapters.NewsOffersAdapter createAdapter() {
		ArrayList<UserNotificationHolder> holders = new ArrayList<>();
		DateFormatter dates = new DateFormatter(this);
		for (UserNotificationV2 item : newsItems) {
			UserNotificationHolder holder = new UserNotificationHolder(item);
			// Enabled only for offers whose start date is not in the future; news items are never
			// enabled.
			holder.enabled = !item.isNews() && !dates.isFutureDate(this, item.getOffers().getStartDateTZ());
			holders.add(holder);
		}
		return new NewsOffersAdapter(newsItems, holders, this);
	}

	@Override
	protected void setEditMode(boolean enable) {
		super.setEditMode(enable);
		// The adapter can be null before createAdapter has run.
		if (newsAdapter != null) {
			((NewsOffersAdapter) newsAdapter).setEditMode(enable);
			newsAdapter.notifyDataSetChanged();
		}
	}

	/** Asks to confirm, then redeems the offer. */
	public void redeemReward(final UserReward reward) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_redeem_header)
				.setMessage(R.string.reddem_confirmation_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
						intent.putExtra("FROM_SPECIAL_OFFER", true);
						intent.putExtra(getString(R.string.str_reward_intent), true);
						// The reward goes with the two flags to the animation screen, which does
						// the redeeming.
						intent.putExtra("reward", reward);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** Takes the news item out of the list; the server deletes it unless the member undoes it. */
	public void deleteNotification(final int position) {
		final UserNotificationV2 news = newsAdapter.removeNotification(position);
		// Null means nothing was removed at that position, so no dialog is shown.
		if (news == null) return;
		// The dialog cannot be cancelled, so exactly one of OK or Undo runs.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.str_news_deleted) + news.getNotifications().getMessage())
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserNotificationAndRewards.deleteNews(CustomNewsRewardsActivity.this, news.getNotifications().getId(), null, null);
					}
				})
				.setNegativeButton(R.string.str_undo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Undo puts the item back at its old position, and the server is never
						// called.
						newsAdapter.insertNotification(position, news);
					}
				})
				.show();
	}
}
