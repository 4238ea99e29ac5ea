package com.galberia.models;

import java.io.Serializable;

/** A news item sent to the member. */
public class UserNotification implements Serializable {
	private String id;
	private String message;
	private String kind;
	private String createdAt;
	private String readAt;
	private String userSurveyId;

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	/** "system", "campaign" or "news". */
	public String getKind() {
		return kind;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/** When the member read it; null while unread. */
	public String getReadAt() {
		return readAt;
	}

	public void setReadAt(String readAt) {
		this.readAt = readAt;
	}

	/** The survey the notification asks for, or null. */
	public String getUser_survey_id() {
		return userSurveyId;
	}
}
