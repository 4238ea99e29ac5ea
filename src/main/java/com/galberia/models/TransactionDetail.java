package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The member's latest transaction: its check-ins, newest first (none when there is no transaction). */
public class TransactionDetail implements Serializable {
	private ArrayList<CheckinDetails> checkins = new ArrayList<>();

	public ArrayList<CheckinDetails> getCheckins() {
		return checkins;
	}
}
