package com.galberia.models;

import java.io.Serializable;

/** A redemption as the server answers it: the code to show at the till and when it runs out. */
public class RedeemInfo implements Serializable {
	private String id;
	private String name;
	private String trackingCode;
	private String expiringOn;
	private String totalCredits;

	public String getName() {
		return name;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	/** The expiry in R.string.dateFormat1 (or dateFormat2), in the business's time zone. */
	public String getExpiringOn() {
		return expiringOn;
	}

	/** The member's points left after the redemption. */
	public String getTotalCredits() {
		return totalCredits;
	}
}
