package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/** One extra profile question of the business (card metadata "profile_fields"), with the member's answer. */
public class ProfileFields implements Serializable {

	/** How a question is answered: multiple choice (many / single answer), date, rating, email,
	 * multi-line or single-line text, number, phone. */
	public enum TypeOfQuestion {
		MCMA, MCSA, DT, RT, EMail, ML, SL, NU, PH
	}

	private String code;
	private String name;
	private TypeOfQuestion data_type;
	private boolean mandatory;
	private boolean updatable;
	/** The longest answer for text, the most options to pick for choices; 0 for no limit. */
	private int size;
	private ArrayList<String> options = new ArrayList<>();
	private String answers;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public TypeOfQuestion getData_type() {
		return data_type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/** Whether a given answer can be changed later (from the profile). */
	public boolean isUpdatable() {
		return updatable;
	}

	public int getSize() {
		return size;
	}

	public ArrayList<String> getArrOptions() {
		return options;
	}

	/** The answer given in this session (choices joined by "|"), or null. */
	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}
}
