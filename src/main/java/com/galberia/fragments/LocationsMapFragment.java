/*
 * Shows the business's stores on a map and orders them by distance from the device. onCreateView
 * copies the stores from AppSession, applies any known fix and adds a map child fragment. Its
 * async callback onMapReady sets up clustering and markers and places the camera. updateLocation
 * recomputes distances, re-sorts, moves the device marker and tells the host to refresh its list.
 * searchFor geocodes a query and hands the parsed answer to the subclass's onGeocodeResult.
 * Subclasses draw the markers, fit the bounds and handle results.
 */
package com.galberia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.HostActivity;
import com.galberia.core.AppSession;
import com.galberia.geocode.GeocodeApi;
import com.galberia.geocode.GeocodeParser;
import com.galberia.geocode.GeocodeResponse;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.services.DialogHelper;
import com.galberia.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The business's stores on a map, nearest first, with the device's location and a place search
 * (geocoded) that moves the map. The hosting activity must be a HostActivity.
 */
public abstract class LocationsMapFragment extends Fragment implements OnMapReadyCallback, BusinessDataSource {
	/** Searched places farther than this from every store are out of range. */
	protected static final double SEARCH_RANGE_MILES = 100;
	/**
	 * This stays null until onMapReady, and each method that moves the camera or markers checks it
	 * first.
	 */
	protected GoogleMap googleMap;
	protected ClusterManager<MarkerItem> clusterManager;
	/**
	 * The device's marker is kept here under "current_locaion", or under
	 * "current_location_clustered" when the cluster manager owns it.
	 */
	protected HashMap<String, Marker> markers = new HashMap<>();
	protected ArrayList<BusinessLocation> locations;
	protected LatLng currentLatLng;
	protected LatLng searchLatLng;
	/**
	 * This is set on the first fix after the map is ready, so onCurrentLocationAdded fires only
	 * once.
	 */
	protected boolean currentLocationAdded;
	/**
	 * While this is true, new fixes update the distances and the marker but leave the camera where
	 * the search put it.
	 */
	public boolean searchMode;
	protected Activity activity;
	protected Context context;
	protected View rootView;
	protected DialogHelper messageHelper;
	private String searchQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		context = getContext();
		messageHelper = new DialogHelper(activity);
		rootView = inflater.inflate(R.layout.fragment_locations_map, container, false);
		// The list is copied, so sorting by distance leaves the order of the session's list alone.
		// The store objects are shared, though, so their distances are set on them.
		locations = new ArrayList<>(AppSession.getInstance().getBusiness().getBusinessLocation());
		// A fix known before the map exists only sets distances and order here, because googleMap
		// is still null.
		if (AppSession.getInstance().getLastLocation() != null) {
			updateLocation(AppSession.getInstance().getLastLocation());
		}
		SupportMapFragment map = SupportMapFragment.newInstance();
		// commitNow attaches the map fragment right away instead of queuing the transaction.
		getChildFragmentManager().beginTransaction().replace(R.id.map_container, map).commitNow();
		map.getMapAsync(this);
		return rootView;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		setUpClustering();
		addStoreMarkers();
		// With no fix yet, the camera fits all the stores instead.
		if (currentLatLng != null) {
			showCurrentLocation();
		} else {
			moveToDefaultRegion(false);
		}
	}

	/** The clustered markers follow the zoom and pass on clicks when the bool doShowMapClustering is on. */
	protected void setUpClustering() {
		clusterManager = new ClusterManager<>(context, googleMap);
		// When the flag is off, the cluster manager exists but gets no camera or click events.
		if (getResources().getBoolean(R.bool.doShowMapClustering)) {
			googleMap.setOnCameraIdleListener(clusterManager);
			googleMap.setOnMarkerClickListener(clusterManager);
		}
	}

	protected abstract void addStoreMarkers();

	protected abstract void addCurrentLocationMarker();

	protected abstract void zoomToBounds(LatLngBounds.Builder builder);

	protected abstract void onGeocodeResult(GeocodeResponse response);

	/** Called once the current-location marker is on the map. */
	protected void onCurrentLocationAdded() {
	}

	/** The device's marker: the map's default pin or the app's current-location pin. */
	protected MarkerOptions currentLocationMarker(boolean defaultPin, LatLng position) {
		return new MarkerOptions().position(position).icon(defaultPin ? BitmapDescriptorFactory.defaultMarker()
				: BitmapDescriptorFactory.fromResource(R.drawable.current_location_pin));
	}

	/** A new fix: distances change, the device's marker moves and, outside a search, the map follows. */
	public void updateLocation(android.location.Location location) {
		currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Before the map is ready there is no marker to move, so only the distances and order are
		// updated.
		if (googleMap == null) {
			refreshMarkers();
			return;
		}
		// The old device marker, plain or clustered, is removed first so that only one stays on
		// the map. The clustered one must go through the cluster manager's marker manager.
		Marker current = markers.remove("current_locaion");
		if (current != null) current.remove();
		Marker clustered = markers.remove("current_location_clustered");
		if (clustered != null) clusterManager.getMarkerManager().remove(clustered);
		addCurrentLocationMarker();
		if (!currentLocationAdded) {
			currentLocationAdded = true;
			onCurrentLocationAdded();
		}
		refreshMarkers();
		if (!searchMode) showCurrentLocation();
	}

	/** Puts the stores in order of distance from the device and refreshes the host's list. */
	public void refreshMarkers() {
		// Without a fix, the distances and order are left as they were.
		if (currentLatLng != null) {
			for (BusinessLocation location : locations) {
				location.setDistance(String.valueOf(AppUtils.distanceBetween(currentLatLng,
						new LatLng(location.getLatitude(), location.getLongitude()))));
			}
			Collections.sort(locations, new Comparator<BusinessLocation>() {
				@Override
				public int compare(BusinessLocation lhs, BusinessLocation rhs) {
					// The distances are compared as numbers, nearest first. "2.5" sorts before
					// "10.1", which a text comparison would reverse.
					return Double.compare(Double.parseDouble(lhs.getDistance()), Double.parseDouble(rhs.getDistance()));
				}
			});
		}
		if (clusterManager != null && getResources().getBoolean(R.bool.doShowMapClustering)) {
			clusterManager.cluster();
		}
		// Only a HostActivity is told to reload its list.
		if (activity instanceof HostActivity) {
			((HostActivity) activity).refreshListIfNeeded();
		}
	}

	@Override
	public ArrayList<BusinessLocation> getLocations() {
		return locations;
	}

	public void showCurrentLocation() {
		if (googleMap != null && currentLatLng != null) {
			// The camera centers on the device at zoom 11.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 11));
		}
	}

	/** Fits every store into the map, once the map has its size (onMapReady may come before layout). */
	public void moveToDefaultRegion(final boolean animate) {
		// With no map or no stores there is nothing to fit.
		if (googleMap == null || locations.isEmpty()) return;
		// A size of 0 means the view is not laid out yet. The listener removes itself on the first
		// layout change and retries once.
		if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
			rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					moveToDefaultRegion(animate);
				}
			});
			return;
		}
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (BusinessLocation location : locations) {
			builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		zoomToBounds(builder);
	}

	/** Leaves the search: no query to search again. */
	public void resetMap() {
		searchQuery = null;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	/** Geocodes the place and hands the answer to onGeocodeResult; a failed request shows map_search_error. */
	public void searchFor(String query) {
		// Search mode is set before the request, so a fix arriving meanwhile does not pull the
		// camera back to the device.
		searchMode = true;
		searchQuery = query;
		showLoading();
		GeocodeApi.requestGeocode(context, query, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The answer is dropped if the fragment has left its activity. This path does not
				// hide the loading view itself.
				if (isAdded()) onGeocodeResult(GeocodeParser.parse(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) return;
				hideLoading();
				messageHelper.showMessage(getString(R.string.map_search_error));
			}
		}, getString(R.string.google_maps_key));
	}

	protected boolean hasResults(GeocodeResponse response) {
		// Both a null result list and an empty one count as no place found.
		return response.getResults() != null && !response.getResults().isEmpty();
	}

	/** Within SEARCH_RANGE_MILES of a store. */
	protected boolean isWithinRange(LatLng point) {
		// One store within range is enough. For example, a point 40 miles from one store and 300
		// from the rest is in range. With no stores the result is false.
		for (BusinessLocation location : locations) {
			if (AppUtils.distanceBetween(point, new LatLng(location.getLatitude(), location.getLongitude())) <= SEARCH_RANGE_MILES) {
				return true;
			}
		}
		return false;
	}

	protected void showLoading() {
		rootView.findViewById(R.id.map_loading).setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		rootView.findViewById(R.id.map_loading).setVisibility(View.GONE);
	}
}
