/*
 * Lists the host activity's business locations and opens a store-detail screen for the tapped one.
 * The host must be a HostActivity: onCreateView gets the data source from it and, when location
 * filtering is on, the current text of its search field. The adapter exists only after a non-empty
 * location list has been loaded. Filtering, refreshing and the click handler all go through it,
 * and reloadLocations replaces it with a new one over a distance-sorted list.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.HostActivity;
import com.galberia.adapters.LocationAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreListFragment extends Fragment {
    protected ListView listView;
    /**
     * The list handed to the adapter; sortByDistance reorders this same object in place.
     */
    protected ArrayList<BusinessLocation> locations;
    protected LocationAdapter adapter = null;
    protected Activity activity = null;
    protected BusinessDataSource dataSource;
    protected StoreListFragment parentFragment;
    protected View rootView;

    public static StoreListFragment newInstance() {
        StoreListFragment fragment = new StoreListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_fragment_tab_store_list, container, false);
        activity = getActivity();

        dataSource = ((HostActivity) activity).getBusinessDataSource();
        parentFragment = ((HostActivity) activity).getStoreListFragment();

        listView = (ListView) rootView.findViewById(R.id.view_list_locations);
        locations = dataSource.getLocations();

        // A null or empty list sets no adapter, so adapter stays null until reloadLocations finds
        // locations.
        if (locations != null && locations.size() > 0) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The location is taken from the adapter by position, so the tapped row maps to
                // the adapter's current contents after filtering, not to the locations list.
                startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", adapter.getLocation(position)));
            }
        });

        applyLocationFilter();

        return rootView;
    }

    protected void applyLocationFilter() {
        // Filtering happens only when the resource flag is on, the host does not ask to skip it,
        // and the search field holds non-blank text. The untrimmed text is what goes to the
        // filter.
        if (((HostActivity) activity).getResources().getBoolean(R.bool.enableLocationFiltering)) {
            if (((HostActivity) activity).shouldSkipLocationFilter())
                return;

            if (((HostActivity) activity).searchField.getText() != null && ((HostActivity) activity).searchField.getText().toString().trim().length() > 0) {
                filterLocations(((HostActivity) activity).searchField.getText().toString());
                // If there is no adapter, or it holds no locations, the list is rebuilt from the
                // data source.
                if (adapter == null || adapter.getLocations().size() == 0) {
                    Log.e("Size Locations", "Zero");
                    reloadLocations();
                } else {
                    Log.e("Size MLocations", "Non Zero");
                }
            }
        }
    }

    public void filterLocations(String filter) {
        if (adapter != null)
            adapter.getFilter().filter(filter);
    }

    public void refreshList() {
        if (adapter != null) {
            // Nothing is sorted or refreshed unless there are at least two locations, and sorting
            // also needs the first two to carry a distance. A one-item list is left untouched.
            if (locations != null && locations.size() >= 2) {
                if (locations.get(0).getDistance() != null && locations.get(1).getDistance() != null) {
                    sortByDistance();
                }

                adapter.setLocations(locations);
                adapter.notifyDataSetChanged();
            }
            Log.e("Notify", "Data Set Changed");
        }
    }

    public void reloadLocations() {
        if (dataSource != null) {
            locations = dataSource.getLocations();
            if (locations != null && locations.size() > 0) {
                sortByDistance();
                adapter = createAdapter();
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Sorts locations in place by ascending numeric distance, parsing the distance strings. For
     * example "2.5" comes before "10", though as text it would come after. A pair where either
     * side has no distance compares as equal.
     */
    protected void sortByDistance() {
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation lhs, BusinessLocation rhs) {
                return compareByDistance(lhs, rhs);
            }

            public int compareByDistance(BusinessLocation lhs, BusinessLocation rhs) {
                int result = 0;
                if (lhs.getDistance() != null && rhs.getDistance() != null)
                    result = Double.valueOf(Double.parseDouble(lhs.getDistance())).compareTo(Double.parseDouble(rhs.getDistance()));

                return result;
            }
        });
    }

    protected LocationAdapter createAdapter() {
        // Also stores the new adapter in the field, so a caller that assigns the return value
        // assigns the same object.
        adapter = new LocationAdapter(activity, locations);

        return adapter;
    }
}
