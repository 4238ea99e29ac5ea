package com.galberia.geocode;

/** One part of a geocoded address (street, city, postal code...). */
public class AddressComponent {
	private String longName;
	private String shortName;

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
