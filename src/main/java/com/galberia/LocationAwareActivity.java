package com.galberia;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galberia.adapters.FavouriteStoreListAdapter;
import com.galberia.adapters.StoreListAdapter;
import com.galberia.core.AppSession;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.utils.LocationTracker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A list of the business's stores that follows the device's location for their distances, sorted
 * by distance or by name (sortHelper, switched by the sort buttons), from which the member picks
 * stores (selectedIds) to send with submitFavourites.
 */
public abstract class LocationAwareActivity extends BaseActivity
		implements StoreListAdapter.FilterResultListener, PermissionDialogFragment.PermissionDialogListener {
	protected Card settings;
	protected ArrayList<BusinessLocation> locations;
	protected ArrayList<BusinessLocation> distanceLocations;
	protected ArrayList<Integer> selectedIds;
	protected FavouriteStoreListAdapter adapter;
	protected ListView listView;
	protected EditText searchEditText;
	protected SortHelper sortHelper;
	protected Location currentLocation;
	protected LatLng currentLatLng;
	private LocationTracker locationTracker;

	/** The order of the list: by distance (the default) or by name. */
	public static class SortHelper {
		private boolean sortByDistance = true;

		public boolean isSortByDistance() {
			return sortByDistance;
		}

		public void setSortByDistance(boolean sortByDistance) {
			this.sortByDistance = sortByDistance;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshLocationData();
		locationTracker = new LocationTracker(this, new LocationTracker.Listener() {
			@Override
			public void onLocationChanged(Location location) {
				LocationAwareActivity.this.onLocationChanged(location);
			}
		});
		// Started before the views, so the first list already has the last fix's distances.
		locationTracker.setTracking(true);
		onPreInit();
		initViews();
		onPostInit();
	}

	protected abstract void onPreInit();

	protected abstract void initViews();

	protected abstract void onPostInit();

	protected abstract FavouriteStoreListAdapter createAdapter();

	protected abstract void reloadLocations();

	protected abstract void sortByDistance(ArrayList<BusinessLocation> locations);

	protected abstract void updateDistances(LatLng currentLatLng);

	protected abstract void submitFavourites();

	/** A footer under the screen's layout, or null. */
	protected abstract View createFooterView();

	/** Whether Back may leave the screen. */
	protected abstract boolean allowsBackNavigation();

	/** Shows the screen's layout, with createFooterView's view under it when asked. */
	protected void setContentLayout(int layoutResId, boolean showFooter) {
		setContentView(layoutResId);
		View footer = createFooterView();
		if (showFooter && footer != null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(footer);
		}
	}

	/** Wires the sort buttons: each sets the order and reloads the list. */
	protected void setupViews() {
		sortHelper = new SortHelper();
		findViewById(R.id.btn_sort_distance).setOnClickListener(sortBy(true));
		findViewById(R.id.btn_sort_name).setOnClickListener(sortBy(false));
	}

	private View.OnClickListener sortBy(final boolean distance) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortHelper.setSortByDistance(distance);
				reloadLocations();
			}
		};
	}

	/** Takes the stores of the business settings as the session has them. */
	protected void refreshLocationData() {
		settings = AppSession.getInstance().getBusiness();
		locations = settings.getBusinessLocation();
	}

	protected void onLocationChanged(Location location) {
		currentLocation = location;
	}

	@Override
	public void onResultsChanged(ArrayList<BusinessLocation> businessLocations) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationTracker.setTracking(true);
	}

	@Override
	protected void onPause() {
		locationTracker.setTracking(false);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (allowsBackNavigation()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		locationTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSettingsClicked() {
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
	}

	@Override
	public void onPositiveClicked() {
		locationTracker.askAgain();
	}

	@Override
	public void onNegativeClicked() {
	}
}
