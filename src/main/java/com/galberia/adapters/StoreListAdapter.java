/*
 * Lists business locations with their name, address with city, distance in miles and a favourite
 * marker, and supports text search through a lazily created StoreFilter. setLocations builds the
 * display list and picks up to three favourites to mark. The filter computes a new list from the
 * inherited allLocations on a background thread. publishResults then swaps that list in as the
 * display list, informs the optional FilterResultListener and refreshes the view. An empty query
 * yields every location sorted by distance with the marked favourites moved to the front; any
 * other query yields the matching locations sorted by name.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.core.AppSession;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreListAdapter extends LocationAdapter implements Filterable{

    /**
     * Called on the UI thread with the new display list after each filtering pass.
     */
    public interface FilterResultListener {
        void onResultsChanged(ArrayList<BusinessLocation> businessLocations);
    }
    protected StoreFilter filter;
    protected ArrayList<BusinessLocation> locations;
    /**
     * The first three locations flagged isFav, in list order; only these get the marker in getView
     * and are pulled to the front by an empty query.
     */
    protected ArrayList<BusinessLocation> favouriteLocations;
    protected Context context;
    public StoreListAdapter.FilterResultListener listener;

    /**
     * The display list is built from allFavLocations through setLocations, which subclasses may
     * override; the locations argument is passed only to the superclass.
     */
    public StoreListAdapter(ArrayList<BusinessLocation>  locations,
            ArrayList<BusinessLocation> allFavLocations, Context context) {
        super(context, locations);
        this.context = context;
        setLocations(allFavLocations);
    }

    public void setLocations(ArrayList<BusinessLocation> allFavLocations) {
        locations = new ArrayList<BusinessLocation>();
        locations.addAll(allFavLocations);

        // at most three favourites are highlighted
        favouriteLocations = new ArrayList<BusinessLocation>();
        // The loop stops once three are found: with favourites at indices 1, 4, 6 and 9, only
        // those at 1, 4 and 6 are kept.
        for(int i = 0 ; i < locations.size() && favouriteLocations.size() < 3; ++i){

           if( locations.get(i).isFav( ) ){
                favouriteLocations.add(locations.get(i));
            }
        }
    }

    public void setListener(StoreListAdapter.FilterResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public int getCount() {
        try {
            return locations.size();
        } catch (Exception ex) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter.
        if( filter == null ){
            filter = new StoreFilter();
        }
        return filter;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    @Override
    public BusinessLocation getLocation(int pos) {
        try {
            return locations.get(pos);
        } catch (Exception ex) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.record_storelist, null);
                viewHolder = new ViewHolder(convertView);
            }

           // A location flagged isFav but beyond the first three shows no marker.
           if( locations.get(pos).isFav( ) && favouriteLocations.contains( locations.get(pos))) {
               viewHolder.favouriteView.setVisibility(View.VISIBLE);
           }else{
               viewHolder.favouriteView.setVisibility(View.GONE);
           }

           viewHolder.nameView.setText( locations.get(pos).getName() );

            // The city is appended only when it is present, for example "12 High St, Leeds";
            // otherwise the bare address is shown.
            if (locations.get(pos).getCityName()!=null && locations.get(pos).getCityName().length()>0) {
                viewHolder.addressView.setText(locations.get(pos).getAddress() + ", " + locations.get(pos).getCityName());

            } else {
                viewHolder.addressView.setText(locations.get(pos).getAddress());
            }
            if ( locations.get(pos).getDistance()!=null && locations.get(pos).getDistance().length()>0) {
                viewHolder.distanceView.setText(locations.get(pos).getDistance() + context.getString(R.string.miles));

            }else {
                // A missing or empty distance shows as 0 followed by the miles string.
                viewHolder.distanceView.setText("0" + context.getString(R.string.miles));
            }

        } catch (Exception ex) {
            if (!AppSession.getInstance().isReleaseBuild()) {
                ex.printStackTrace();
            }
        }

        return convertView;
    }

    protected class ViewHolder {
        private TextView nameView;
        private ImageView favouriteView;
        private TextView distanceView;
        private TextView addressView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvStoreName);
            distanceView = (TextView) view.findViewById(R.id.tvDistance);
            addressView = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            favouriteView = (ImageView) view.findViewById(R.id.favourite);
            view.setTag(this);
        }
    }

    private class StoreFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query restores the default ordering instead of filtering.
            if (constraint == null || constraint.length() == 0) {

                // Rebuilt from allLocations on every call, so a previous query's result never
                // narrows the next one. The list on screen stays until publishResults.
                ArrayList<BusinessLocation> locations = new ArrayList<>(allLocations);
                sortByDistance(locations);

                // Favourites are moved in reverse so that they end up in their original order:
                // with [A, B, C], C goes to the front first, then B, then A, giving A, B, C ahead
                // of the rest.
                for(int i = favouriteLocations.size()-1; i >=0 ; --i){
                    moveToFront(locations, favouriteLocations.get(i));
                }

                filterResults.values = locations;
                filterResults.count = locations.size();
            } else {

                ArrayList<BusinessLocation> filterData = new ArrayList<>();
                for (int i = 0; i < allLocations.size(); i++) {
                    BusinessLocation location = allLocations.get(i);
                    // A case-insensitive substring match on name or address, checked against
                    // allLocations rather than the current display list.
                    if (location.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || location.getAddress().toLowerCase().contains(constraint.toString().toLowerCase() ) ){
                        filterData.add(allLocations.get(i));
                    }
                }

                // sortByName uses String.compareTo, so the ordering is case-sensitive, with
                // uppercase letters before lowercase.
                sortByName(filterData);
                filterResults.values = filterData;
                filterResults.count = filterData.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The results list replaces the display list outright, and favouriteLocations is not
            // recomputed.
            locations = (ArrayList<BusinessLocation>) results.values;
            if( listener != null ){
                listener.onResultsChanged(locations);
            }
            notifyDataSetChanged();
        }
    }

    public void sortByDistance(List<BusinessLocation> locations){
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation lhs, BusinessLocation rhs) {
               return compareDistance(lhs,rhs);
            }

            public int compareDistance(BusinessLocation o1, BusinessLocation o2) {
                // Distances are parsed from strings, with null counted as 0, and compared as
                // numbers: "0.8" sorts before "1.5", and "10" after "9", unlike a string
                // comparison.
                return ( Double.valueOf( Double.parseDouble(o1.getDistance()!=null? o1.getDistance():"0") ).compareTo( Double.valueOf(  Double.parseDouble( o2.getDistance()!=null?o2.getDistance():"0")) ));
            }
        });
    }

    public void sortByName(List<BusinessLocation> locations){
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation lhs, BusinessLocation rhs) {
               return compareNames(lhs,rhs);
            }

            public int compareNames(BusinessLocation o1, BusinessLocation o2) {
                return o1.getName().compareTo( o2.getName());
            }
        });
    }

    /**
     * indexOf uses equals, so only the first matching entry moves, and a location not in the list
     * leaves the list unchanged.
     */
    public void moveToFront(ArrayList<BusinessLocation> locations, BusinessLocation location){
        int index = locations.indexOf( location);
        if (index >= 0) {
            locations.add(0, locations.remove(index));
        }
    }
}
