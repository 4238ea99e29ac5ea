package com.galberia.models;

import com.galberia.adapters.ListItemMarker;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An offer or reward of the member, as the offer screens show it. */
public class UserReward implements Serializable {

	/** When an offer runs out, as the news list labels and colours it. */
	public enum Expiry implements ListItemMarker {
		TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK, EMPTY
	}

	private long id;
	private String name;
	private String description;
	private String image;
	private String thumbnail;
	private String maxPoints;
	private String discountAmount;
	private String startDate;
	private String endDate;
	/** The dates with time and zone, as the server keeps them. */
	@SerializedName("start_date_tz")
	private String startDateTZ;
	@SerializedName("end_date_tz")
	private String endDateTZ;
	private String redeemableId;
	private String readAt;
	/** The expiry text and marker the news list works out; not from the server. */
	private String expiryDate;
	private ListItemMarker offerExpiry;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getMaxPoints() {
		return maxPoints;
	}

	public void setMaxPoints(String maxPoints) {
		this.maxPoints = maxPoints;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDateTZ() {
		return startDateTZ;
	}

	public void setStartDateTZ(String startDateTZ) {
		this.startDateTZ = startDateTZ;
	}

	public String getEndDateTZ() {
		return endDateTZ;
	}

	public void setEndDateTZ(String endDateTZ) {
		this.endDateTZ = endDateTZ;
	}

	public String getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(String redeemableId) {
		this.redeemableId = redeemableId;
	}

	/** When the member read the offer; null while unread. */
	public String getReadAt() {
		return readAt;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public ListItemMarker getOfferExpiry() {
		return offerExpiry;
	}

	public void setOfferExpiry(ListItemMarker offerExpiry) {
		this.offerExpiry = offerExpiry;
	}
}
