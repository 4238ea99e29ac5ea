// Stand-in for android-maps-utils' ClusterRenderer (the library needs the Google Maps client, which
// is not served by a registry reached here and needs Google Play services, which Robolectric
// lacks): puts a ClusterManager's clusters on the map as markers.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
  void onClustersChanged(Set<? extends Cluster<T>> clusters);

  /** Takes this renderer's markers off the map. */
  void onRemove();
}
