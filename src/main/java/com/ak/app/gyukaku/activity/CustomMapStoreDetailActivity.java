/*
 * Customises the store detail screen for one business location. It places a single pin, fills in
 * the name, address and distance, and shows the hours and call sections only when the location has
 * data for them. populateStoreDetails runs the base population first, then uses hasNoStoreHours to
 * show or hide the hours. orderOnline opens the menu screen with the location's online-order URL.
 */
package com.ak.app.gyukaku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.MapStoreDetailActivity;
import com.galberia.models.BusinessLocation;

public class CustomMapStoreDetailActivity extends MapStoreDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpMap() {
        // The title is set on the returned marker rather than through MarkerOptions.
        map.addMarker(new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)))
                .setTitle(location.getName());
    }

    @Override
    protected void populateStoreDetails() {
        super.populateStoreDetails();
        // Hours are shown only when hasNoStoreHours is false, meaning at least one timing
        // carries a start time.
        if (!hasNoStoreHours()) {
            showStoreHours();
        } else {
            hideHoursLayout();
        }
        ((TextView) findViewById(R.id.view_map_text_store_name)).setText(location.getName().trim());
        ((TextView) findViewById(R.id.view_map_detail_store_name)).setText(location.getName().trim());
        ((TextView) findViewById(R.id.view_map_detail_store_address)).setText(location.getAddress() + ",\n" +
                location.getCityName() + "," + location.getState() + ", " + location.getPostalCode() + " ");
        // The address above spans two lines, for example "12 Main St,\nSpringfield,IL, 62701 ". An
        // empty or null distance clears the field instead of showing a bare unit.
        if (!TextUtils.isEmpty(location.getDistance())) {
            ((TextView) findViewById(R.id.view_map_detail_store_distance)).setText(location.getDistance() + " " + getResources().getString(R.string.str_distance_unit) + " ");
        } else {
            ((TextView) findViewById(R.id.view_map_detail_store_distance)).setText("");
        }
    }

    @Override
    protected void setupCallButton() {
        // Without a number only the phone layout is hidden; the call button's visibility is left
        // as the base class set it.
        if (!TextUtils.isEmpty(location.getPhoneNumber())) {
            findViewById(R.id.view_button_map_detail_call).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutPhone).setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideHoursLayout() {
        findViewById(R.id.layout_hours_operation).setVisibility(View.GONE);
    }

    // Returns true when no store timing has a start time.
    @Override
    protected boolean hasNoStoreHours() {
        boolean noHours = true;
        // A missing extra or an empty timing list keeps the default true, and the loop stops at
        // the first timing with a non-empty start time.
        if (location.getLocationExtra() != null && location.getLocationExtra().getArrStoreTiming().size() > 0) {
            location.getLocationExtra().getArrStoreTiming();
            for (BusinessLocation.StoreTiming timing : location.getLocationExtra().getArrStoreTiming()) {
                if (!TextUtils.isEmpty(timing.getStartTime())) {
                    noHours = false;
                    break;
                }
            }
        }
        return noHours;
    }

    public void orderOnline(View view) {
        // The menu screen receives fromLocation=true and this location's online-order URL.
        startActivity(new Intent(getString(R.string.INTENT_MENU))
                .putExtra("fromLocation", true)
                .putExtra("locationUrl", location.getLocationExtra().getOnlineOrderUrl()));
    }
}
