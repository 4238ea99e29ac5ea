/*
 * Store list fragment that changes only the adapter. It builds a StoreListAdapter over the
 * inherited activity and locations and stores it in the inherited adapter field.
 */
package com.ak.app.gyukaku.activity.tutorial;

import com.ak.app.gyukaku.activity.adapter.StoreListAdapter;
import com.galberia.adapters.LocationAdapter;
import com.galberia.fragments.StoreListFragment;

public class StoreListFactory extends StoreListFragment {
	
    public static StoreListFactory newInstance() {
        return new StoreListFactory();
    }
    
    @Override
	protected LocationAdapter createAdapter() {
		return adapter = new StoreListAdapter(activity, locations);
	}
	
}
