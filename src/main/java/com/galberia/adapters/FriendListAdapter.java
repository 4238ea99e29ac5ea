/*
 * The rows come from items, but filtering always searches allItems, so each query starts from
 * every friend; setItems resets both lists. The selection lives outside the adapter: each row's
 * checkbox compares the friend's id, as text, with the listener's selected id.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The friends to pick from, with their pictures; the one the listener holds is checked. Filters by name. */
public class FriendListAdapter extends BaseAdapter implements Filterable {

	/** Holds the picked friend's id. */
	public interface SelectionListener {
		String getSelectedUserId();

		void setSelectedUserId(String userId);
	}

	private final Context context;
	private final SelectionListener selectionListener;
	private ArrayList<User> allItems;
	private List<User> items;

	public FriendListAdapter(ArrayList<User> friends, Context context, SelectionListener selectionListener) {
		this.context = context;
		this.selectionListener = selectionListener;
		setItems(friends);
	}

	public void setItems(ArrayList<User> friends) {
		allItems = friends;
		// Both fields point to the same list object, and publishResults later points items at a
		// new list, so filtering never changes the list passed in.
		items = friends;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public User getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The user id is the row id, not the position.
		return getItem(position).getUserId();
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			// Rows are reused; the name, checkbox and picture are all set below, so nothing from a
			// previous friend remains.
			row = LayoutInflater.from(context).inflate(R.layout.row_refer_friend, parent, false);
		}
		User friend = getItem(position);
		((TextView) row.findViewById(R.id.Refer_tv_Name)).setText(friend.getFirstName() + " " + friend.getLastName());
		((CheckBox) row.findViewById(R.id.Refer_cb_Select))
				.setChecked(String.valueOf(friend.getUserId()).equals(selectionListener.getSelectedUserId()));
		ImageLoader.getInstance().displayImage(friend.getProfileImageUrl(), (ImageView) row.findViewById(R.id.Refer_iv_Picture));
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence query) {
				ArrayList<User> found = new ArrayList<>();
				// Lower-cased in the default locale, as the names are, so matching ignores case;
				// an empty query is contained in every name and matches all friends.
				String text = query.toString().toLowerCase(Locale.getDefault());
				for (User friend : allItems) {
					// Matches anywhere in "first last", so a query can span the space: "n s"
					// matches "Ann Smith".
					if ((friend.getFirstName() + " " + friend.getLastName()).toLowerCase(Locale.getDefault()).contains(text)) {
						found.add(friend);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence query, FilterResults results) {
				// getCount and getView read items, so the new rows appear at notifyDataSetChanged.
				items = (List<User>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
