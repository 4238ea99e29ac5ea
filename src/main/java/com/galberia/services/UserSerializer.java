/*
 * One shared Gson maps camelCase Java fields to snake_case JSON keys, for example firstName to
 * first_name. toJson takes any model, while fromJson always builds a User.
 */
package com.galberia.services;

import com.galberia.models.User;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Turns users into the server's JSON (snake_case names) and back. */
public class UserSerializer {
	public static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	public static Object fromJson(String json) {
		return GSON.fromJson(json, User.class);
	}

	public static String toJson(Object model) {
		return GSON.toJson(model);
	}
}
