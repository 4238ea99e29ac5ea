// Stand-in for the Google Maps client's LatLngBounds (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks): a
// latitude/longitude rectangle; one whose west edge lies east of its east edge crosses the 180th
// meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  public LatLngBounds(LatLng southwest, LatLng northeast) {
    if (northeast.latitude < southwest.latitude) {
      throw new IllegalArgumentException("southern latitude exceeds northern latitude");
    }
    this.southwest = southwest;
    this.northeast = northeast;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean contains(LatLng point) {
    double w = southwest.longitude, e = northeast.longitude, lng = point.longitude;
    boolean inLng = w <= e ? lng >= w && lng <= e : lng >= w || lng <= e;
    return inLng && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude;
  }

  public LatLng getCenter() {
    double w = southwest.longitude, e = northeast.longitude;
    return new LatLng((southwest.latitude + northeast.latitude) / 2, w <= e ? (w + e) / 2 : (w + e + 360) / 2);
  }

  @Override public boolean equals(Object o) {
    return o instanceof LatLngBounds && ((LatLngBounds) o).southwest.equals(southwest)
        && ((LatLngBounds) o).northeast.equals(northeast);
  }

  @Override public int hashCode() {
    return southwest.hashCode() * 31 + northeast.hashCode();
  }

  @Override public String toString() {
    return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
  }

  /** Grows a rectangle over the included points (by plain minimum and maximum). */
  public static final class Builder {
    private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
    private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

    public Builder include(LatLng point) {
      south = Math.min(south, point.latitude);
      north = Math.max(north, point.latitude);
      west = Math.min(west, point.longitude);
      east = Math.max(east, point.longitude);
      return this;
    }

    public LatLngBounds build() {
      if (south > north) {
        throw new IllegalStateException("no included points");
      }
      return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
  }
}
