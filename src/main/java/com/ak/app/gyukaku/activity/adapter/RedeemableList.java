/*
 * Pairs a list of reward items with an availability flag. RedeemableAdapter displays only the
 * first reward of each entry.
 */
package com.ak.app.gyukaku.activity.adapter;

import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class RedeemableList {
	public ArrayList<RedeemableItem> rewards;
	public boolean available;
	
	public RedeemableList(ArrayList<RedeemableItem> rewards,
			boolean available) {
		super();
		this.rewards = rewards;
		this.available = available;
	}
	
	public ArrayList<RedeemableItem> getRewards() {
		return rewards;
	}

}
