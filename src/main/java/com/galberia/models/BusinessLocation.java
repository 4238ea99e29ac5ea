package com.galberia.models;

import java.io.Serializable;

/** One store of the business. */
public class BusinessLocation implements Serializable {
	private int locationId;
	private String name;
	private String validationType;
	private boolean selected;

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
}
