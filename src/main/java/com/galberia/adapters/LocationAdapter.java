/*
 * Rows are positions in locations. The filter scans allLocations and replaces only locations,
 * while setLocations resets both. getLocations, getLocation, getItem and getView all go through
 * getFilteredLocations, so a subclass that overrides that method changes what each of them sees.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * The base of the store lists: rows of name, address and distance, filtered by name or address.
 * allLocations is the full list; locations the rows shown.
 */
public class LocationAdapter extends BaseAdapter implements Filterable {
	protected Context context;
	protected LayoutInflater inflater;
	protected ArrayList<BusinessLocation> allLocations;
	protected ArrayList<BusinessLocation> locations;

	public LocationAdapter(Context context, ArrayList<BusinessLocation> locations) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The same list object backs both fields until a filter publishes its results.
		this.allLocations = locations;
		this.locations = locations;
	}

	public ArrayList<BusinessLocation> getLocations() {
		return getFilteredLocations();
	}

	public void setLocations(ArrayList<BusinessLocation> locations) {
		this.allLocations = locations;
		// The shown rows are reset to the whole new list, so any filter in effect is dropped.
		setFilteredLocations(locations);
	}

	public ArrayList<BusinessLocation> getFilteredLocations() {
		return locations;
	}

	public void setFilteredLocations(ArrayList<BusinessLocation> locations) {
		this.locations = locations;
	}

	public BusinessLocation getFilteredLocation(int position) {
		return getFilteredLocations().get(position);
	}

	/** The store of a shown row. */
	public BusinessLocation getLocation(int position) {
		return getFilteredLocation(position);
	}

	@Override
	public int getCount() {
		return getFilteredLocations().size();
	}

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	@Override
	public long getItemId(int position) {
		// The position, not a store id, so a store's id changes as filtering changes the rows.
		return position;
	}

	/** The address of a shown row (flag true) or of the full list's entry. */
	protected String formatAddress(int position, boolean flag) {
		// position must index the chosen list: getView passes shown positions with true, and the
		// filter passes full-list indices with false.
		BusinessLocation location = flag ? getFilteredLocation(position) : allLocations.get(position);
		// The filter searches this same text, so a query can also match the city name.
		return location.getAddress() + ", " + location.getCityName();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.record_storelist, parent, false);
		}
		((TextView) view.findViewById(R.id.tvStoreName)).setText(getLocation(position).getName());
		((TextView) view.findViewById(R.id.tvAddressOfBusiness)).setText(formatAddress(position, true));
		String distance = getLocation(position).getDistance();
		((TextView) view.findViewById(R.id.tvDistance))
				.setText(distance == null ? "" : distance + context.getString(R.string.miles));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<BusinessLocation> matches = new ArrayList<>();
				// A null constraint becomes "", which every name contains, so clearing the filter
				// shows all stores again.
				String query = constraint == null ? "" : constraint.toString().toLowerCase();
				for (int i = 0; i < allLocations.size(); i++) {
					// Example: the query "main" keeps a store named "Cafe" at "12 Main St",
					// matched through its address.
					if (allLocations.get(i).getName().toLowerCase().contains(query)
							|| formatAddress(i, false).toLowerCase().contains(query)) {
						matches.add(allLocations.get(i));
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Only the shown rows are replaced; allLocations stays whole for the next query.
				setFilteredLocations((ArrayList<BusinessLocation>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
