package com.galberia;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galberia.fragments.BusinessDataSource;
import com.galberia.fragments.LocationsMapFragment;
import com.galberia.fragments.StoreListFragment;
import com.galberia.permission.PermissionDialogFragment;
import com.galberia.utils.LocationTracker;

/**
 * A drawer screen that hosts the stores as a map (mapFragment) and as a list (listFragment) with
 * tabs to switch, a search field, and the device's location followed for both.
 */
public abstract class HostActivity extends BaseDrawerActivity
		implements LocationTracker.Listener, PermissionDialogFragment.PermissionDialogListener {

	public enum ViewMode {
		MAP, LIST
	}

	protected ViewMode viewMode = ViewMode.MAP;
	protected LocationsMapFragment mapFragment;
	protected StoreListFragment listFragment;
	protected LocationTracker locationTracker;
	protected View searchStatusView;
	protected View primaryControls;
	protected View secondaryControls;
	protected Button listButton;
	protected Button mapButton;
	/** The search text, which the list filters by. */
	public EditText searchField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_locations, true);
		locationTracker = new LocationTracker(this, this);
		setUpViews();
		initComponents();
		getSupportFragmentManager().beginTransaction().add(R.id.map_fragment_container, mapFragment).commitNow();
		highlightTab(mapButton, R.drawable.map_selected);
		onOptionalHook();
	}

	/** Finds the screen's views and wires the list and map tabs. */
	protected void setUpViews() {
		searchStatusView = findViewById(R.id.search_status);
		primaryControls = findViewById(R.id.primary_controls);
		secondaryControls = findViewById(R.id.secondary_controls);
		listButton = (Button) findViewById(R.id.btn_list);
		mapButton = (Button) findViewById(R.id.btn_map);
		searchField = (EditText) findViewById(R.id.searchTextView);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListView();
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMapView();
			}
		});
		showControls();
	}

	/** Creates mapFragment and listFragment. */
	protected abstract void initComponents();

	protected abstract void showControls();

	protected abstract void highlightTab(Button tab, int backgroundRes);

	protected abstract void showListView();

	protected abstract void showMapView();

	/** Hook run once the screen is set up. */
	protected void onOptionalHook() {
	}

	/** Whether the screen has the bottom bar. */
	protected boolean isNavigationEnabled() {
		return false;
	}

	@Override
	protected boolean isBottomBarEnabled() {
		return isNavigationEnabled();
	}

	public BusinessDataSource getBusinessDataSource() {
		return mapFragment;
	}

	public StoreListFragment getStoreListFragment() {
		return listFragment;
	}

	/** Whether a new list leaves the search text unapplied. */
	public boolean shouldSkipLocationFilter() {
		return false;
	}

	/** Whether a submitted search filters the stores. */
	public boolean isLocationFiltered() {
		return false;
	}

	/** The stores' order or distances changed. */
	public void refreshListIfNeeded() {
		if (listFragment != null) {
			listFragment.refreshList();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mapFragment != null && mapFragment.isAdded()) {
			mapFragment.updateLocation(location);
		}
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
	protected void onDestroy() {
		locationTracker.setTracking(false);
		super.onDestroy();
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
