package com.galberia.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/** One row of the news and offers list: a news item or an offer. */
public class UserNotificationV2 implements Serializable {

	/** What sent a news item. */
	public enum Kind {
		SYSTEM, CAMPAIGN, NEWS
	}

	private boolean news;
	private UserNotification notifications;
	private UserReward offers;

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public UserNotification getNotifications() {
		return notifications;
	}

	public void setNotifications(UserNotification notifications) {
		this.notifications = notifications;
	}

	public UserReward getOffers() {
		return offers;
	}

	/** The offer, with the picture of its redeemable (keyed by id) when it has none of its own. */
	public void setOffers(UserReward offers, HashMap<String, RedeemableItem> redeemables) {
		this.offers = offers;
		RedeemableItem item = offers.getRedeemableId() == null ? null : redeemables.get(offers.getRedeemableId());
		if (item != null && TextUtils.isEmpty(offers.getThumbnail())) {
			offers.setThumbnail(item.getThumbImage());
		}
	}

	/** The kind of a news item; null for an offer. */
	public Kind getKind() {
		if (notifications == null) return null;
		if ("system".equals(notifications.getKind())) return Kind.SYSTEM;
		if ("campaign".equals(notifications.getKind())) return Kind.CAMPAIGN;
		return Kind.NEWS;
	}
}
