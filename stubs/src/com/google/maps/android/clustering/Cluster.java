// Stand-in for android-maps-utils' Cluster (the library needs the Google Maps client, which is not
// served by a registry reached here and needs Google Play services, which Robolectric lacks).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
  LatLng getPosition();

  Collection<T> getItems();

  int getSize();
}
