// Stand-in for android-maps-utils' ClusterItem (the library needs the Google Maps client, which is
// not served by a registry reached here and needs Google Play services, which Robolectric lacks):
// an item a ClusterManager places; a title or snippet, when given, goes on its marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
  LatLng getPosition();

  default String getTitle() {
    return null;
  }

  default String getSnippet() {
    return null;
  }
}
