/*
 * Builds a horizontal tab bar from the tabs added so far. build inflates one view per tab in
 * insertion order, sets its icon, title and click action, and keeps the news tab's two badge
 * views. setNewsBadge and setMessageBadge update those kept badges later, so they do nothing
 * before build or when no tab is a news tab. Tabs added after build do not appear, and with
 * several news tabs the last one's badges win.
 */
package com.galberia.views.bottombar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.views.CircleTextView;
import com.galberia.R;
import com.galberia.models.BottomBarTab;

import java.util.ArrayList;

/**
 * The tab bar at the foot of the drawer screens. The news tab carries two badges: the unread news
 * count and the secondary (message) count; a badge of 0 is hidden.
 */
public class BottomBar {

	public enum Style {
		Images_WithText, Images_Only
	}

	public interface OnTabClickListener {
		void onTabClick();
	}

	private final Activity activity;
	private final ArrayList<BottomBarTab> tabs = new ArrayList<>();
	private CircleTextView newsBadge;
	private CircleTextView messageBadge;

	public BottomBar(Activity activity) {
		this.activity = activity;
	}

	public void addTab(BottomBarTab tab) {
		tabs.add(tab);
	}

	public View build(Style style) {
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(activity.getResources().getColor(R.color.bottom_bar_background));
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (final BottomBarTab tab : tabs) {
			View view = inflater.inflate(R.layout.bottom_bar_tab, bar, false);
			((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(tab.getIconResource());
			TextView title = (TextView) view.findViewById(R.id.tab_title);
			title.setText(tab.getTitle());
			title.setVisibility(style == Style.Images_WithText ? View.VISIBLE : View.GONE);
			// A selected text color of 0 counts as unset, so the title keeps the layout's color.
			if (tab.isSelected() && tab.getSelectedTextColor() != 0) {
				title.setTextColor(tab.getSelectedTextColor());
			}
			if (tab.isNewsTab()) {
				newsBadge = badge(view, R.id.tab_badge, R.color.badge);
				messageBadge = badge(view, R.id.tab_secondary_badge, R.color.badge_secondary);
				// Only the news count is set here; the message badge keeps the layout's state
				// until setMessageBadge is called.
				setNewsBadge(tab.getBadgeCount());
			}
			if (tab.getOnTabClickListener() != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tab.getOnTabClickListener().onTabClick();
					}
				});
			}
			// Width 0 with weight 1 shares the bar's width evenly: four tabs get a quarter each.
			bar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return bar;
	}

	/** A count drawn in a filled circle with a white border. */
	private CircleTextView badge(View tab, int id, int colorRes) {
		CircleTextView badge = (CircleTextView) tab.findViewById(id);
		// getColor gives ARGB, so masking with 0xFFFFFF drops the alpha and %06X writes six hex
		// digits: 0xFF2196F3 becomes "#2196F3".
		badge.setSolidColor(String.format("#%06X", activity.getResources().getColor(colorRes) & 0xFFFFFF));
		badge.setStrokeColor("#FFFFFF");
		badge.setStrokeWidth(1);
		return badge;
	}

	public void setNewsBadge(int count) {
		showBadge(newsBadge, count);
	}

	public void setMessageBadge(int count) {
		showBadge(messageBadge, count);
	}

	private static void showBadge(TextView badge, int count) {
		if (badge == null) return;
		badge.setText(String.valueOf(count));
		// A count of 0 or below hides the badge, though its text is still set.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
