/*
 * On creation the store is read from the intent and its phone row filled before any map exists.
 * The map fragment is attached synchronously, and the camera is placed only when onMapReady hands
 * over the GoogleMap, so map stays null until then. Subclasses supply the map setup, the call
 * button's extra wiring and the handling of the hours section.
 */
package com.galberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.models.BusinessLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * One store (extra "EXTRA_MAP_BUSINESS_LOCATION"): its pin on a map, address, phone with a call
 * button that opens the dialer, and opening hours.
 */
public abstract class MapStoreDetailActivity extends BaseActivity implements OnMapReadyCallback {
	protected GoogleMap map;
	protected BusinessLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_store_detail);
		// Read before populateStoreDetails, which uses its phone number at once; if the extra is
		// missing, location stays null and that call throws a NullPointerException.
		location = (BusinessLocation) getIntent().getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION");
		populateStoreDetails();
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		// commitNow attaches the fragment synchronously, so it is in place before getMapAsync asks
		// it for the map.
		getSupportFragmentManager().beginTransaction().replace(R.id.store_map_container, mapFragment).commitNow();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		setUpMap();
		// Runs after setUpMap, so the subclass's setup sees the map before the camera moves; zoom
		// 14 centres on the store's coordinates.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
	}

	protected abstract void setUpMap();

	protected void populateStoreDetails() {
		((TextView) findViewById(R.id.view_map_detail_store_phone)).setText(location.getPhoneNumber());
		findViewById(R.id.view_button_map_detail_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read again on each click, and ACTION_DIAL only fills it into the
				// dialer; the user still places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + location.getPhoneNumber())));
			}
		});
		// Runs after the default listener is set, so a subclass can replace or extend it.
		setupCallButton();
	}

	protected abstract void setupCallButton();

	/** Whether the store has no opening hours to show. */
	protected abstract boolean hasNoStoreHours();

	/** One row per day: "Monday  11:00 - 22:00". */
	protected void showStoreHours() {
		LinearLayout list = (LinearLayout) findViewById(R.id.hours_list);
		// One row per StoreTiming, in list order, appended to whatever hours_list already holds.
		for (BusinessLocation.StoreTiming timing : location.getLocationExtra().getArrStoreTiming()) {
			TextView row = new TextView(this);
			row.setText(timing.getDay() + "  " + timing.getStartTime() + " - " + timing.getEndTime());
			list.addView(row);
		}
		// The hours section is made visible only after its rows are built.
		findViewById(R.id.layout_hours_operation).setVisibility(View.VISIBLE);
	}

	protected abstract void hideHoursLayout();
}
