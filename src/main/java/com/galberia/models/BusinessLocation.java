package com.galberia.models;

import com.galberia.core.AppSession;

import java.io.Serializable;
import java.util.ArrayList;

/** One store of the business. */
public class BusinessLocation implements Serializable {
	private int locationId;
	private String name;
	private String validationType;
	private boolean selected;
	private String address;
	private String city;
	private String state;
	private String zipCode;
	private String country;
	private String phone;
	private double latitude;
	private double longitude;
	private ArrayList<StoreTiming> hours = new ArrayList<>();
	private String onlineOrderUrl;
	/** Miles from the device, as text; null until a location fix. */
	private String distance;

	public int getLocationId() {
		return locationId;
	}

	public String getName() {
		return name;
	}

	/** How a receipt of this store is checked: "receipt" (barcode) or "image_receipt". */
	public String getValidationType() {
		return validationType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAddress() {
		return address;
	}

	public String getCityName() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPostalCode() {
		return zipCode;
	}

	public String getCountry() {
		return country;
	}

	public String getPhoneNumber() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/** One of the signed-in member's favourite stores. */
	public boolean isFav() {
		return AppSession.getInstance().getUser() != null
				&& AppSession.getInstance().getUser().getFavouriteLocations().contains(String.valueOf(locationId));
	}

	/** Opening hours and the online order page. */
	public LocationExtra getLocationExtra() {
		return new LocationExtra();
	}

	public class LocationExtra implements Serializable {
		public ArrayList<StoreTiming> getArrStoreTiming() {
			return hours;
		}

		public String getOnlineOrderUrl() {
			return onlineOrderUrl;
		}
	}

	/** The hours of one day, "HH:mm". */
	public static class StoreTiming implements Serializable {
		private String day;
		private String open;
		private String close;

		public String getDay() {
			return day;
		}

		public String getStartTime() {
			return open;
		}

		public String getEndTime() {
			return close;
		}
	}
}
