package com.galberia.services;

import com.galberia.models.User;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Reads lists of users the server answers. */
public class UserParser {

	/** The users of an answer {"friends": [...]}; none when it holds no list. */
	public static ArrayList<User> parseUsers(String json) {
		try {
			ArrayList<User> users = UserSerializer.GSON.fromJson(
					JsonParser.parseString(json).getAsJsonObject().get("friends"), new TypeToken<ArrayList<User>>() {}.getType());
			return users == null ? new ArrayList<User>() : users;
		} catch (JsonParseException | IllegalStateException e) {
			return new ArrayList<>();
		}
	}
}
