// Stand-in for the Google Maps client's CameraUpdateFactory (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLng(LatLng latLng) {
    return new CameraUpdate(null, latLng, Float.NaN, null, 0);
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
    return new CameraUpdate(null, latLng, zoom, null, 0);
  }

  public static CameraUpdate zoomTo(float zoom) {
    return new CameraUpdate(null, null, zoom, null, 0);
  }

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return new CameraUpdate(position, null, Float.NaN, null, 0);
  }

  /** Fits the bounds into the map, keeping padding pixels free at each edge. */
  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return new CameraUpdate(null, null, Float.NaN, bounds, padding);
  }
}
