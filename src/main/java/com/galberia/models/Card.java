package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The business settings and locations of the card-metadata request. */
public class Card implements Serializable {
	private String misc1;
	private String misc2;
	private String misc3;
	private String misc4;
	private String appDisclaimer;
	private String privacyPolicy;
	private String terms;
	private boolean enablePromotionalCoupons;
	private ArrayList<BusinessLocation> businessLocation = new ArrayList<>();

	/** JSON text with the app's texts (tutorial pages, invite code label, login selector). */
	public String getMisc1() {
		return misc1;
	}

	/** The online menu's URL. */
	public String getMisc2() {
		return misc2;
	}

	/** HTML about earning points. */
	public String getMisc3() {
		return misc3;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public String getTerms() {
		return terms;
	}

	public boolean isEnablePromotionalCoupons() {
		return enablePromotionalCoupons;
	}

	public ArrayList<BusinessLocation> getBusinessLocation() {
		return businessLocation;
	}

	// Offers: the news badge counts only unread offers
	private boolean decreaseBadgeCount;

	public boolean decreaseBadgeCount() {
		return decreaseBadgeCount;
	}
}
