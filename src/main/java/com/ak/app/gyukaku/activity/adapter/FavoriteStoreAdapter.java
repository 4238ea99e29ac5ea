/*
 * Draws the rows of a favourite-store picker: store name, formatted address, distance in miles,
 * and a checkbox. The checkbox is checked only on the row whose location id equals the id the
 * SelectedIdProvider returns. The provider is asked on every getView, so after
 * notifyDataSetChanged the check moves to the newly selected store. The list data, inflater and
 * context come from the parent adapter.
 */
package com.ak.app.gyukaku.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ak.app.gyukaku.activity.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class FavoriteStoreAdapter extends com.galberia.adapters.FavouriteStoreListAdapter {

    /**
     * Asked once for each row bound, so it has to report the current selection each time.
     */
    private SelectedIdProvider selectionListener;

    public FavoriteStoreAdapter(ArrayList<BusinessLocation> locations,
                                ArrayList<BusinessLocation> favouriteLocations, Context mContext, SelectedIdProvider idProvider) {
        super(locations, favouriteLocations, mContext);
        selectionListener = idProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FavoriteStoreViewHolder viewHolder = null;
        // Any exception while binding is printed and swallowed, and the view is returned as far as
        // it was bound.
        try {
            if (convertView != null) {
                // A recycled row carries its holder in the tag that the holder's constructor set.
                viewHolder = (FavoriteStoreViewHolder) convertView.getTag();

            } else {
                view = inflater.inflate(R.layout.record_fav_storelist,
                        null, false);
                viewHolder = new FavoriteStoreViewHolder(view);
            }
            viewHolder.nameView.setText(getLocation(position).getName()
                    .trim() + "");
            viewHolder.addressView.setText(buildAddress(position, true));
            // Plain int comparison, so at most one row is checked when location ids are unique.
            if (selectionListener.getSelectedLocationId() == getLocation(position).getLocationId()) {
                viewHolder.favouriteCheck.setChecked(true);
            } else {
                viewHolder.favouriteCheck.setChecked(false);
            }

            // Starts empty so that a recycled row without a distance does not keep the old value.
            // For example, "1.2" becomes "1.2 mi".
            String distanceValue = "";
            if (!TextUtils.isEmpty(getLocation(position).getDistance()))
                distanceValue = getLocation(
                        position).getDistance()
                        + " mi";
            viewHolder.distanceView.setText(distanceValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * With flag true the location comes from the displayed list through getLocation; with false it
     * comes from favouriteLocations at the same index. When the location_extra resource is true,
     * it joins address, then a newline and city, then ", " state, then ", " postal code, skipping
     * null or empty parts. For example, "12 Main St", "Austin", "TX", "78701" gives "12 Main
     * St\nAustin, TX, 78701". Otherwise only the street address is used.
     */
    protected String buildAddress(int position,
                                    boolean flag) {

        BusinessLocation location = flag ? getLocation(position) : favouriteLocations.get(position);

        String address = "";
        boolean location_extra = context.getResources().getBoolean(
                R.bool.location_extra);
        if (location_extra) {
            if (location.getAddress() != null
                    && location.getAddress().length() > 0)
                address = location.getAddress().trim();
            if (location.getCityName() != null
                    && location.getCityName().length() > 0)
                address = address + "\n"
                        + location.getCityName().trim();
            if (location.getState() != null
                    && location.getState().length() > 0)
                address = address + ", " + location.getState().trim();
            if (location.getPostalCode() != null
                    && location.getPostalCode().length() > 0)
                address = address + ", " + location.getPostalCode().trim();
        } else {
            address = address + location.getAddress();
        }
        // Trims away a leading newline left when the street part is empty. For example, "\nAustin,
        // TX" becomes "Austin, TX".
        address = address.trim();

        return address;
    }

    /**
     * Keeps the row's views so recycled rows skip findViewById. The constructor stores the holder
     * as the view's tag.
     */
    static class FavoriteStoreViewHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView distanceView;
        private CheckBox favouriteCheck;

        public FavoriteStoreViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvStoreName);
            addressView = (TextView) view
                    .findViewById(R.id.tvAddressOfBusiness);
            distanceView = (TextView) view
                    .findViewById(R.id.tvDistance);
            favouriteCheck = (CheckBox) view.findViewById(R.id.favourite);
            // Every new row starts unchecked; getView then sets the real state.
            favouriteCheck.setChecked(false);


            view.setTag(this);
        }
    }

    /**
     * Supplies the location id that getView compares with each row's getLocationId to decide which
     * checkbox is checked.
     */
    public interface SelectedIdProvider {
        int getSelectedLocationId();
    }
}
