/*
 * Exposes a reward's id, texts, cost, pictures and loyalty-redemption flag through getters alone;
 * no constructor or setter is declared, so the values come from however the object is built.
 */
package com.galberia.models;

import java.io.Serializable;

/** A reward the member can buy with points. */
public class RedeemableItem implements Serializable {
	private String id;
	private String name;
	private String description;
	private String maxPoints;
	private String image;
	/**
	 * UserNotificationV2.setOffers copies this onto an offer that lacks a thumbnail of its own.
	 */
	private String thumbImage;
	private boolean applicableAsLoyaltyRedemption;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The points it costs. */
	public String getMaxPoints() {
		return maxPoints;
	}

	public String getImage() {
		return image;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public boolean getApplicableAsLoyaltyRedemption() {
		return applicableAsLoyaltyRedemption;
	}
}
