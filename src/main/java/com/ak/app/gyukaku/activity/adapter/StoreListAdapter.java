/*
 * Lists business locations with a search filter that matches the name or the formatted address,
 * ignoring case. The full list stays in locations and the shown subset in filteredLocations.
 * getCount, getItem and getView read only the subset, while StoreFilter scans the full list in
 * performFiltering and swaps the subset in publishResults, which Filter runs on the main thread.
 * formatAddress takes its index into either list by its flag, so the caller has to pass the flag
 * that matches the list the index came from.
 */
package com.ak.app.gyukaku.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.R;
import com.galberia.adapters.LocationAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class StoreListAdapter extends LocationAdapter implements
        Filterable {
    /**
     * The full, unfiltered list that the filter searches. The same list is also handed to the
     * parent constructor.
     */
    protected ArrayList<BusinessLocation> locations;
    private ArrayList<BusinessLocation> filteredLocations;
    private Context context;
    private LayoutInflater inflater;
    private StoreFilter filter;

    public StoreListAdapter(Context applicationContext,
                            ArrayList<BusinessLocation> locations) {
        super(applicationContext, locations);
        this.locations = locations;
        // A separate copy, so replacing or filtering the shown list never changes the full list.
        filteredLocations = new ArrayList<BusinessLocation>(
                this.locations);
        this.inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
    }

    @Override
    public void setFilteredLocations(ArrayList<BusinessLocation> value) {
        // A null or empty list is ignored, so the shown list cannot be emptied through this
        // setter. It also does not refresh the view.
        if (value != null && value.size() > 0) {
            filteredLocations = value;
        }
    }

    @Override
    public ArrayList<BusinessLocation> getFilteredLocations() {
        return filteredLocations;
    }

    @Override
    public int getCount() {
        // A null filtered list counts as zero rows instead of throwing.
        return filteredLocations != null ? filteredLocations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFilteredLocation(position);
    }

    @Override
    public BusinessLocation getFilteredLocation(int position) {
        return filteredLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter provides no per-row ids.
        return 0;
    }

    private class StoreFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                ArrayList<BusinessLocation> tempList = new ArrayList<BusinessLocation>();
                for (int i = 0; i < locations.size(); i++) {
                    if (locations
                            .get(i)
                            .getName()
                            .toLowerCase()
                            .contains(
                                    constraint.toString()
                                            .toLowerCase())
                            || formatAddress(i, false).toLowerCase()
                            .contains(
                                    constraint.toString()
                                            .toLowerCase()))
                        tempList.add(locations.get(i));
                }
                results.values = tempList;
                results.count = tempList.size();
            } else {

                // The empty-constraint branch builds a new list here on the worker thread; the list
                // on screen stays until publishResults assigns it.
                ArrayList<BusinessLocation> filteredLocations = new ArrayList<BusinessLocation>(
                        locations);

                results.values = filteredLocations;
                results.count = filteredLocations.size();
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The cast holds because both branches of performFiltering store an ArrayList in
            // results.values.
            filteredLocations = (ArrayList<BusinessLocation>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Builds the display address for one location. With flag true the index is into the shown
     * list; with false it is into the full list. When location_extra is true, it joins address,
     * then ", " city, ", " state, then a space and the postal code. For example, "12 Main St",
     * "Austin", "TX", "78701" gives "12 Main St, Austin, TX 78701". Otherwise only the street
     * address is used.
     */
    @Override
    protected String formatAddress(int position,
                                    boolean flag) {

        BusinessLocation location = flag ? getFilteredLocation(position) : locations
                .get(position);

        String address = "";
        boolean location_extra = context.getResources().getBoolean(
                R.bool.location_extra);
        if (location_extra) {
            if (location.getAddress() != null
                    && location.getAddress().length() > 0)
                address = location.getAddress().trim();

            if (location.getCityName() != null
                    && location.getCityName().length() > 0)
                address = address + ", "
                        + location.getCityName().trim();
            if (location.getState() != null
                    && location.getState().length() > 0)
                address = address + ", " + location.getState()
                        .trim();
            if (location.getPostalCode() != null
                    && location.getPostalCode().length() > 0)
                address = address + " " + location.getPostalCode()
                        .trim();

        } else {
            address = address + location.getAddress();
        }
        // Trims leading separators left when the street part is empty. For example, ", Austin, TX"
        // becomes ", Austin, TX" with only whitespace removed, so the comma stays.
        address = address.trim();

        return address;
    }

    protected class StoreListViewHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;
        ImageView brandImage1 = null;
        ImageView brandImage2 = null;

        public StoreListViewHolder(View view) {
            nameView = (TextView) view
                    .findViewById(R.id.view_text_item_location_name);
            addressView = (TextView) view
                    .findViewById(R.id.view_text_item_location_address);
            distanceView = (TextView) view
                    .findViewById(R.id.view_text_item_location_distance);
            brandImage1 = (ImageView) view
                    .findViewById(R.id.view_text_item_business_brand1);
            brandImage2 = (ImageView) view
                    .findViewById(R.id.view_text_item_business_brand2);
            // Stores the holder as the tag so getView can take it back from a recycled view.
            view.setTag(this);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        StoreListViewHolder viewHolder = null;
        if (view != null) {
            viewHolder = (StoreListViewHolder) view.getTag();
        } else {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            view = inflater.inflate(
                    R.layout.view_fragment_tab_store_list_item, viewgroup,
                    false);
            viewHolder = new StoreListViewHolder(view);
        }
        viewHolder.nameView.setText(getFilteredLocation(i)
                .getName().trim());
        viewHolder.addressView
                .setText(formatAddress(i, true));

        // A distance is shown with the localized miles word appended. An empty distance clears the
        // text, so a recycled row does not keep an old value.
        if (!TextUtils.isEmpty(getFilteredLocation(i)
                .getDistance())) {
            viewHolder.distanceView.setText(getFilteredLocation(i)
                    .getDistance() + " "
                    + context.getString(R.string.miles));
        } else {
            viewHolder.distanceView.setText("");
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so every getFilter call returns the same filter.
        if (filter == null) {
            filter = new StoreFilter();
        }
        return filter;

    }

}
