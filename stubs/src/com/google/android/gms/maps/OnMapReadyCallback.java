// Stand-in for the Google Maps client's OnMapReadyCallback (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
