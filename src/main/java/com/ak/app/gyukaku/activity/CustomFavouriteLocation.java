/*
 * Lets the user choose one favourite store from a searchable list and save it to their profile.
 * initViews builds the list from the inherited locations list, pre-selects the saved favourite and
 * wires a search view that rebuilds the adapter with a filtered subset on every query change. Each
 * row tap keeps at most one choice, tracked in selectedIds, which is sent to the server, and in
 * selectedLocationId, which the adapter reads through SelectedIdProvider. The done button submits
 * the ids; on success the session user's favourites are replaced and the screen finishes. Location
 * updates recompute distances and re-sort when the sort helper asks for distance order.
 */
package com.ak.app.gyukaku.activity;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ak.app.gyukaku.activity.adapter.FavoriteStoreAdapter;
import com.ak.app.gyukaku.activity.common.CommonUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.galberia.LocationAwareActivity;
import com.galberia.adapters.FavouriteStoreListAdapter;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.network.ProfileRequest;
import com.galberia.network.ErrorMessages;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ConnectionErrorHandler;
import com.galberia.models.BusinessLocation;
import com.galberia.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CustomFavouriteLocation extends LocationAwareActivity implements FavoriteStoreAdapter.SelectedIdProvider {

    private MaterialSearchView searchView;
    /**
     * Static, so the last query outlives this activity instance; onResume writes it back into an
     * open search view.
     */
    private static String searchText;
    /**
     * -1 means nothing is selected; set from the saved favourite in initViews and changed by row
     * taps.
     */
    private int selectedLocationId = -1;

    @Override
    public FavouriteStoreListAdapter createAdapter() {
        // Reorders the shared locations list in place before the adapter is built, so every
        // rebuild (reload, empty query, close button) shows the chosen store first; the same list
        // is passed as both the full and the displayed list.
        moveSelectedLocationFirst();
        return new FavoriteStoreAdapter( locations,locations,this, this);
    }


    @Override
    protected void onPreInit() {
    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected boolean allowsBackNavigation() {
        return true;
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    protected void initViews() {
        settings = AppSession.getInstance().getBusiness();
        setContentLayout(R.layout.activity_select_fav_location, false);
        setSupportActionBar((Toolbar) findViewById(R.id.fav_location_toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        listView = (ListView) findViewById(R.id.lv_fav_loc_list);

        searchEditText = (EditText) findViewById(R.id.editTextSearchText);

            searchView = (MaterialSearchView) findViewById(R.id.searchView);
            searchView.setVoiceSearch(false);
            searchView.setCursorDrawable(R.drawable.cursor);
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String query) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Query changes that arrive before an adapter exists are ignored.
                            if (adapter != null) {
                                if (query.length() != 0) {
                                    searchText = query;
                                    // A location matches when the query is a case-insensitive
                                    // substring of its name, address, postal code, city, state or
                                    // country; the else-if chain adds it once even if several
                                    // fields match, e.g. "main" matching both name and address.
                                    ArrayList<BusinessLocation> filteredLocations = new ArrayList<>();
                                    for (BusinessLocation location : locations) {
                                        if (location != null && location.getName() != null &&
                                                location.getName()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        } else if (location != null && location.getAddress() != null &&
                                                location.getAddress()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        } else if (location != null && location.getPostalCode() != null &&
                                                location.getPostalCode()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        } else if (location != null && location.getCityName() != null &&
                                                location.getCityName()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        } else if (location != null && location.getState() != null &&
                                                location.getState()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        } else if (location != null && location.getCountry() != null &&
                                                location.getCountry()
                                                        .toLowerCase()
                                                        .contains(query.toLowerCase())) {
                                            filteredLocations.add(location);
                                        }
                                    }

                                    // The full list and the filtered list go to a fresh adapter;
                                    // the filtered list keeps the current order and is not moved
                                    // to put the selection first.
                                    adapter = new FavoriteStoreAdapter(locations,
                                            filteredLocations, CustomFavouriteLocation.this, CustomFavouriteLocation.this
                                    );
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Clearing the saved text stops onResume from restoring an old
                                    // query.
                                    searchText = "";
                                    adapter = createAdapter();
                                    adapter.setListener(CustomFavouriteLocation.this);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    return true;
                }
            });

            searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {

                }

                @Override
                public void onSearchViewClosed() {

                }

            });
            // The search view's clear button empties the query and restores the full,
            // selection-first list.
            final ImageView closeButton = (ImageView) searchView.findViewById(R.id.action_empty_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear the query and show all locations again
                    Log.i("View Close", "reset map");
                    EditText searchTextView = (EditText) searchView.findViewById(R.id.searchTextView);
                    searchTextView.setText(null);
                    adapter = createAdapter();
                    adapter.setListener(CustomFavouriteLocation.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        setupViews();

        // Must be non-null, because updateDistances does nothing while it is null.
        distanceLocations = new ArrayList<>();

        selectedIds = new ArrayList<Integer>();

        // Computes distances and sorts, then builds an adapter; that adapter is replaced below
        // once the saved favourite is known.
        reloadLocations();

        // The saved favourite goes into both selectedLocationId and selectedIds, so pressing done
        // without touching a row resubmits it.
        BusinessLocation selected = CommonUtils.selectFavouriteLocation();

        if (selected != null) {
            setSelectedLocationId(selected.getLocationId());
            selectedIds.add(selected.getLocationId());
        }

        adapter = createAdapter();
        adapter.setListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item comes from the adapter attached at tap time, so during a search the
                // position refers to the filtered list.
                BusinessLocation business = (BusinessLocation) adapterView.getAdapter().getItem(position);
                CheckBox cbox = (CheckBox) view.findViewById(R.id.favourite);

                // Only one favourite is allowed. The list and every selected flag are cleared on
                // every tap, so tapping the checked row leaves nothing selected and tapping another
                // row replaces the earlier choice.
                selectedIds.clear();
                for (BusinessLocation location : locations) location.setSelected(false);
                if (cbox.isChecked()) {
                    cbox.setChecked(false);
                    business.setSelected(false);
                    selectedLocationId =-1;
                } else {
                    cbox.setChecked(true);
                    selectedIds.add(business.getLocationId());
                    business.setSelected(true);
                    selectedLocationId =business.getLocationId();
                }

                // Redraws all rows so checkboxes of previously selected rows show the cleared
                // flags.
                adapter.notifyDataSetChanged();
            }
        });

        TextView doneBtn = (TextView) findViewById(R.id.btn_fav_loc_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session business settings are written back before submitting or showing the
                // error.
                AppSession.getInstance().setBusiness(settings);
                // With nothing selected an error dialog appears instead of a request, so the
                // favourite cannot be cleared from this screen.
                if (selectedIds != null && selectedIds.size() > 0) {
                    if (AppUtils.isNetworkAvailable(CustomFavouriteLocation.this)) {
                        submitFavourites();
                    } else {
                        ConnectionErrorHandler.show(CustomFavouriteLocation.this);
                    }
                } else {
                    showAlertDialog(CustomFavouriteLocation.this, getString(R.string.str_Error),
                            getString(R.string.str_no_location), null);
                }
            }
        });
        listView.setEmptyView(findViewById(R.id.empty_txt));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; otherwise it leaves only when a favourite is already
        // saved, so with none it does nothing.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (CommonUtils.selectFavouriteLocation() != null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchView.isSearchOpen() && !TextUtils.isEmpty(searchText)) {
            searchView.setQuery(searchText, false);
        }
    }
    /**
     * Finds the first location flagged selected and moves it to index 0, keeping the others in
     * relative order: [A, B, C, D] with D selected becomes [D, A, B, C]. With a null list or no
     * selected entry the index falls back to 0 and nothing moves.
     */
    private ArrayList<BusinessLocation> moveSelectedLocationFirst() {
        int index = 0;
        for (index = 0; locations != null && index < locations.size(); index++) {
            if (locations.get(index).isSelected()) {
                break;
            }
        }
        if (locations == null || index >= locations.size()) {
            // no selected location found
            index = 0;
        }
        if (index != 0) {
            BusinessLocation temp = locations.get(index);
            locations.remove(index);
            locations.add(0, temp);
        }
        return locations;
    }

    @Override
    protected void submitFavourites() {
        // The progress dialog cannot be cancelled; both listeners hide it.
        showProgressDialog("", getString(R.string.str_updating), false);

        Response.Listener<User> responseListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                handleUser(response);
            }

            public void handleUser(User response) {
                // On success the favourites are stored from the response, then the local selection
                // and location data are refreshed from them before the screen closes.
                hideProgressDialog();
                // The session user's favourites are replaced with the list the server returned,
                // and the local selection and location data are then rebuilt from it.
                AppSession.getInstance().getUser().setFavouriteLocations(response.getRawFavouriteLocations());
                User.updateSelectedLocations();
                refreshLocationData();

                // Only the success path closes the screen; on error the user stays and can retry.
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                String json = null;

                // When Volley has no network response, reading its data throws; the exception is
                // caught and json stays null.
                try {
                    json = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String message = null;

                // A raw response body is shown as the toast text; otherwise ErrorMessages builds
                // the message from the error.
                if (json != null) {
                    message = json;
                } else {
                    message = ErrorMessages.fromError(error, CustomFavouriteLocation.this);
                }

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // The request carries the user's current menu-notification preference unchanged, plus the
        // selected ids joined by ProfileRequest.joinIds.
        ProfileRequest.addParam("wants_menu_notifications", Boolean.toString(AppSession.getInstance().getUser().isWantsMenuNotifications()), params);
        ProfileRequest.addParam("favourite_locations", ProfileRequest.joinIds(selectedIds), params);
        ProfileRequest<User> apiRequest = new ProfileRequest<User>(this, params, responseListener, errorListener, String.valueOf(System.currentTimeMillis()),null);
        // Queued on the shared client; the result arrives through the two listeners above.
        ApiClient.getInstance().addToRequestQueue(apiRequest);

    }

    /**
     * Sorts in place with String.compareTo, so the order is case-sensitive and uppercase letters
     * sort before lowercase.
     */
    protected void sortByName(List<BusinessLocation> locations) {
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            public int compare(BusinessLocation loc1, BusinessLocation loc2) {
                return loc1.getName().compareTo (loc2.getName());
            }
        });
    }

    @Override
    protected void sortByDistance(ArrayList<BusinessLocation> locations) {
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            public int compare(BusinessLocation loc1, BusinessLocation loc2) {
                // If either distance is empty the two compare as equal, so locations without a
                // distance have no fixed place in the order.
                if (TextUtils.isEmpty(loc1.getDistance()) || TextUtils.isEmpty(loc2.getDistance())) {
                    return 0;
                }
                // Distances are stored as strings and parsed to numbers, so "1.5" sorts before
                // "12" numerically.
                Double dist1 = Double.valueOf(loc1.getDistance());
                Double dist2 = Double.valueOf(loc2.getDistance());

                return dist1.compareTo(dist2);
            }
        });
    }


    @Override
    protected void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (location != null) {
            currentLocation = location;
            // A latitude of exactly 0 is treated as no fix; distances and order are left
            // unchanged.
            if (currentLocation.getLatitude() == 0) return;
            currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            updateDistances(currentLatLng);

            // Re-sorts only when the sort helper is set to distance order.
            if (locations != null && locations.size() > 0 && sortHelper != null && sortHelper.isSortByDistance()) {
                sortByDistance(locations);
            }

            if (adapter != null) {
                // The sort changed the list in place, so the adapter must redraw.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void updateDistances(LatLng currentLatLng) {
        // distanceLocations serves only as a guard; distances are written onto the entries of
        // locations.
        if (distanceLocations != null) {
            for (int index = 0; index < locations.size(); index++) {
                BusinessLocation location = locations.get(index);
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                if (currentLatLng != null) {
                    // The distance is stored as the string form of AppUtils.distanceBetween; a
                    // null position clears it instead.
                    locations.get(index).setDistance(String.valueOf(AppUtils.distanceBetween(currentLatLng, loc)));
                } else {
                    locations.get(index).setDistance(null);
                }
            }
        }
    }

    /**
     * When a sort helper exists, takes the application's last known location, refreshes distances
     * and sorts by distance or by name; without a sort helper the order is left as it is.
     */
    protected void reloadLocations() {
        if (sortHelper != null) {
            Location currentLocation = MyApplication.getInstance().getLastLocation();
            if (currentLocation != null) {
                this.currentLocation = currentLocation;
                // A zero latitude returns here, skipping both the sort and the adapter build
                // below.
                if (this.currentLocation.getLatitude() == 0) return;
                currentLatLng = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
                updateDistances(currentLatLng);
            }

            if (sortHelper != null && sortHelper.isSortByDistance()) {
                sortByDistance(locations);
            } else {
                sortByName(locations);
            }
        }

        adapter = createAdapter();
        listView.setAdapter(adapter);
    }


    @Override
    public int getSelectedLocationId() {
        return selectedLocationId;
    }

    public void setSelectedLocationId(int selectedLocationId) {
        this.selectedLocationId = selectedLocationId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        // Binds the search view to the menu item, so searchView must already be set by initViews
        // when the menu is created.
        searchView.setMenuItem(item);

        return true;
    }
}
