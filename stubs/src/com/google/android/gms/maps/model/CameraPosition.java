// Stand-in for the Google Maps client's CameraPosition (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks): where
// the stand-in GoogleMap's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
  public final LatLng target;
  public final float zoom;
  public final float tilt;
  public final float bearing;

  public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
    return new CameraPosition(target, zoom, 0, 0);
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof CameraPosition)) {
      return false;
    }
    CameraPosition p = (CameraPosition) o;
    return p.target.equals(target) && p.zoom == zoom && p.tilt == tilt && p.bearing == bearing;
  }

  @Override public int hashCode() {
    return target.hashCode() * 31 + Float.hashCode(zoom);
  }

  @Override public String toString() {
    return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
  }
}
