package com.galberia.constants;

/** Keys and values shared by the framework and the app. */
public class Constants {
	public static final String IMAGE_RECEIPT_VALIDATION_TYPE = "image_receipt";
}
