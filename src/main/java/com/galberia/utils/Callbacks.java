package com.galberia.utils;

import com.galberia.models.User;

/** Answers of the account requests. */
public class Callbacks {

	public interface UserCallback {
		void onSuccess(User user);

		void onFailure(String errorMsg);
	}
}
