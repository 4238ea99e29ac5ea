/*
 * Store map built on the inherited locations-map fragment. It places a pin for each business
 * location and, when clustering is on, hands the pins to a cluster manager whose renderer draws
 * numbered bubbles. Once the map is ready it adds a current-location marker a single time, and it
 * moves the camera to geocoded search results. Markers are kept in the inherited markers map keyed
 * by name. Tapping an info window opens the store-detail screen for the location whose name equals
 * the marker title.
 */
package com.ak.app.gyukaku.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.ak.app.gyukaku.activity.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.HostActivity;
import com.galberia.fragments.LocationsMapFragment;
import com.galberia.geocode.GeocodeResponse;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.utils.AppUtils;


public class StoreMapFragment extends LocationsMapFragment {
	
	public static LocationsMapFragment newInstance() {
		return new StoreMapFragment();
	}

	@Override
	protected void zoomToBounds(LatLngBounds.Builder builder) {
		// Fits every collected point with 60 pixels of padding. The jump is immediate, and
		// stopAnimation cancels any camera animation still running.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 60);
		googleMap.moveCamera(cu);
		googleMap.stopAnimation();
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// Adds the current-location marker at most once. The flag stops duplicates if the map
		// becomes ready again, and a zero latitude is treated as no location.
		if (currentLatLng != null && currentLatLng.latitude != 0 && !currentLocationAdded) {
			addCurrentLocationMarker();
			currentLocationAdded = true;
			onCurrentLocationAdded();
		}
	}
	
	@Override
	protected void addCurrentLocationMarker() {
		// With clustering on, the current-location marker is added twice, once to a new
		// cluster-manager collection and once straight on the map. The two copies are stored under
		// different keys.
		if (getResources().getBoolean(R.bool.doShowMapClustering)) {
			Marker clustered = clusterManager.getMarkerManager().newCollection()
			.addMarker(currentLocationMarker(getResources().getBoolean(R.bool.doShowDefaultMapPin), currentLatLng));
			clustered.setTitle(getString(R.string.str_current_location));
			markers.put("current_location_clustered", clustered);
		}
		Marker curMarker = googleMap.addMarker(currentLocationMarker(getResources().getBoolean(R.bool.doShowDefaultMapPin), currentLatLng));
		curMarker.setTitle(getString(R.string.str_current_location));
		markers.put("current_locaion", curMarker);
	}

	@Override
	protected void setUpClustering() {
		super.setUpClustering();
		clusterManager.setRenderer(new StoreClusterRenderer());
	}

	@Override
	protected void addStoreMarkers() {
		final boolean doClustering = getResources().getBoolean(R.bool.doShowMapClustering);
		// Each location gets a pin, stored under its trimmed name, so a duplicate name replaces
		// the earlier entry. With clustering on, the pin is removed right away and a MarkerItem
		// with the same position and name goes to the cluster manager instead.
		for (int i = 0; i < locations.size(); i++) {
			BusinessLocation bl = locations.get(i);
			Marker marker = googleMap.addMarker(new MarkerOptions()
			.position(new LatLng(bl.getLatitude(), bl.getLongitude()))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
			marker.setTitle(bl.getName());
			markers.put(bl.getName().trim(), marker);

			if (doClustering) {
				clusterManager.addItem(new MarkerItem(new LatLng(bl
						.getLatitude(), bl.getLongitude()), bl.getName()));
				marker.remove();
			}
		}
		refreshMarkers();

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				AppUtils.hideKeyboard(activity, rootView);
				// Looks for an exact name match with the marker title, and the first match opens
				// its detail screen. No match does nothing.
				for (int i = 0; i < locations.size(); i++) {
					if (locations.get(i).getName().equals(marker.getTitle())) {
						StoreMapFragment.this.startActivity(new Intent(StoreMapFragment.this.getString(R.string.INTENT_STORE_DETAIL))
						.putExtra("EXTRA_MAP_BUSINESS_LOCATION", locations.get(i)));
						return;
					}
				}
			}
		});
	}

	@Override
	protected void onGeocodeResult(GeocodeResponse response) {
		// A search counts as found only when the status is "Ok", in any case, and results exist;
		// the first result is then used. A result out of range clears the search field and shows
		// an error, but the camera still moves there at zoom 10.5 over 1000 ms.
		if (response.getStatus().equalsIgnoreCase("Ok") && hasResults(response)) {
			searchLatLng = new LatLng(response.getResults().get(0).getLatitude(),
					response.getResults().get(0).getLongitude());
			if (!isWithinRange(searchLatLng)) {
				hideLoading();
				((HostActivity) activity).searchField.setText("");
				messageHelper.showMessage(getResources().getString(R.string.map_search_error));
			}
			if (googleMap != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchLatLng, 10.5F), 1000, null);
			}
			hideLoading();
		} else {
			((HostActivity) activity).searchField.setText("");
			messageHelper.showMessage(getResources().getString(R.string.map_search_error));
			hideLoading();
		}
	}

	/**
	 * Single items get the store pin and their name as title. A cluster gets a text-bubble icon
	 * showing its size, cached in a SparseArray by that size, so two clusters of 7 share one
	 * bitmap.
	 */
	protected class StoreClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<MarkerItem> {
		private final IconGenerator iconGenerator;
		private SparseArray<BitmapDescriptor> markerIcons;
		private final Context context;
		private final float density;

		public StoreClusterRenderer() {
			super(StoreMapFragment.this.context, googleMap, clusterManager);
			markerIcons = new SparseArray<BitmapDescriptor>();
			context = StoreMapFragment.this.context;
			density = context.getResources().getDisplayMetrics().density;
			iconGenerator = new IconGenerator(context);
			iconGenerator.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.text_bubble, null));
			// A null background leaves only the inflated text_bubble layout in the generated icon.
			iconGenerator.setBackground((Drawable) null);
		}

		@Override
		protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
			.title(item.name);
			// The map toolbar is turned off again on every item and cluster render.
			googleMap.getUiSettings().setMapToolbarEnabled(false);
		}

		@Override
		protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<MarkerItem> cluster,
				MarkerOptions markerOptions) {
			int bucket = cluster.getSize();
			BitmapDescriptor descriptor = markerIcons.get(bucket);
			if (descriptor == null) {
				descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator
						.makeIcon("" + bucket));
				markerIcons.put(bucket, descriptor);
			}
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			markerOptions.icon(descriptor);
		}
	}
}
