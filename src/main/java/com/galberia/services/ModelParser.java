package com.galberia.services;

import com.galberia.models.CheckinDetails;

/** Reads the models the app keeps as JSON in its preferences. */
public class ModelParser {

	/** The check-in saved as the server answered it. */
	public static CheckinDetails parse(String json) {
		return UserSerializer.GSON.fromJson(json, CheckinDetails.class);
	}
}
