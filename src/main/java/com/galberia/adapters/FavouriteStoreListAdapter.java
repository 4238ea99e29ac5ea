/*
 * Lists only the favourite locations, showing each one's selected flag in a checkbox along with
 * its name, address and raw distance. It keeps StoreListAdapter's filtering and accessors but
 * replaces the row layout, the ViewHolder and the list setup.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class FavouriteStoreListAdapter extends StoreListAdapter {

    /**
     * The super constructor calls setLocations, which dispatches to the empty override below, so
     * the base class's list building is skipped; the next line then sets the display list to a
     * copy of the favourites. favouriteLocations from the base class is therefore never filled
     * here.
     */
    public FavouriteStoreListAdapter(ArrayList<BusinessLocation>  allLocations,ArrayList<BusinessLocation> allFavLocations,
                                     Context context) {
        super(allLocations, allFavLocations, context);
        locations =  new ArrayList<BusinessLocation>(allFavLocations);
    }

    // locations are set from the favourites in the constructor
    @Override
    public void setLocations(ArrayList<BusinessLocation> allFavLocations) {

    }

    /**
     * Unlike the base adapter, this shows the distance without a units suffix and the address
     * without the city.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.record_fav_storelist, null);
                viewHolder = new ViewHolder(convertView);
            }

            // The checkbox state is set on every bind, so a reused row does not keep the previous
            // location's tick.
            viewHolder.favouriteCheckBox.setChecked(locations.get(pos).isSelected());
            viewHolder.nameView.setText( locations.get(pos).getName() );
            viewHolder.addressView.setText(locations.get(pos).getAddress());
            viewHolder.distanceView.setText(locations.get(pos).getDistance());

        } catch (Exception ex) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                ex.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Shadows the base ViewHolder; rows inflated from record_fav_storelist carry this type as
     * their tag.
     */
    protected class ViewHolder {
        private TextView nameView;
        private CheckBox favouriteCheckBox;
        private TextView distanceView;
        private TextView addressView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvStoreName);
            distanceView = (TextView) view.findViewById(R.id.tvDistance);
            addressView = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            favouriteCheckBox = (CheckBox) view.findViewById(R.id.favourite);
            favouriteCheckBox.setChecked(false);
            view.setTag(this);
        }
    }
}
