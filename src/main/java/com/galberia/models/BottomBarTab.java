/*
 * Holds what the bottom bar needs for one tab. Everything is fixed at construction except the news
 * flag and the badge count, which can change later. The selected flag, also fixed, decides which
 * icon getIconResource returns.
 */
package com.galberia.models;

import com.galberia.views.bottombar.BottomBar;

/** One tab of the bottom bar: its icons, title, click and badge. */
public class BottomBarTab {
	private final int iconResource;
	private final int selectedIconResource;
	private final int selectedTextColor;
	private final String title;
	private final BottomBar.OnTabClickListener onTabClickListener;
	/**
	 * Selection is final, so showing another tab as selected means building new tabs.
	 */
	private final boolean selected;
	private boolean newsTab;
	private int badgeCount;

	public BottomBarTab(int iconResource, String title, BottomBar.OnTabClickListener onTabClickListener, boolean selected) {
		// The short constructor uses the same icon for both states and 0 as the selected text
		// color.
		this(iconResource, iconResource, 0, title, onTabClickListener, selected);
	}

	public BottomBarTab(int iconResource, int selectedIconResource, int selectedTextColor, String title,
			BottomBar.OnTabClickListener onTabClickListener, boolean selected) {
		this.iconResource = iconResource;
		this.selectedIconResource = selectedIconResource;
		this.selectedTextColor = selectedTextColor;
		this.title = title;
		this.onTabClickListener = onTabClickListener;
		this.selected = selected;
	}

	public int getIconResource() {
		// A tab built as selected always returns its selected icon, and any other tab its normal
		// icon.
		return selected ? selectedIconResource : iconResource;
	}

	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	public String getTitle() {
		return title;
	}

	public BottomBar.OnTabClickListener getOnTabClickListener() {
		return onTabClickListener;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isNewsTab() {
		return newsTab;
	}

	/**
	 * The flag marks the tab that shows news, and it can be set after construction.
	 */
	public void setNewsTab(boolean newsTab) {
		this.newsTab = newsTab;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}
}
