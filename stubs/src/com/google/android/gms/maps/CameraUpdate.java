// Stand-in for the Google Maps client's CameraUpdate (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks): a camera
// move made by CameraUpdateFactory, worked out against the camera and the map's size when a
// GoogleMap applies it.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
  static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
  private final CameraPosition position;
  private final LatLng target;
  private final float zoom;
  private final LatLngBounds bounds;
  private final int padding;

  CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
    this.position = position;
    this.target = target;
    this.zoom = zoom;
    this.bounds = bounds;
    this.padding = padding;
  }

  /** A NaN zoom keeps the current zoom; bounds are fitted into the map view less the padding. */
  CameraPosition applyTo(CameraPosition current, View mapView) {
    if (position != null) {
      return position;
    }
    if (bounds == null) {
      float z = Float.isNaN(zoom) ? current.zoom : zoom;
      LatLng to = target != null ? target : current.target;
      return new CameraPosition(to, clamp(z), current.tilt, current.bearing);
    }
    Resources resources = mapView != null ? mapView.getResources() : Resources.getSystem();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    int width = mapView != null ? mapView.getWidth() : metrics.widthPixels;
    int height = mapView != null ? mapView.getHeight() : metrics.heightPixels;
    if (width == 0 || height == 0) {
      throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
    }
    double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
    double lngFraction = (lngSpan < 0 ? lngSpan + 360 : lngSpan) / 360;
    double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
    double latFraction = latSpan / (2 * Math.PI);
    double tile = 256 * metrics.density;
    double zoomX = log2(Math.max(1, width - 2 * padding) / tile / lngFraction);
    double zoomY = log2(Math.max(1, height - 2 * padding) / tile / latFraction);
    return new CameraPosition(bounds.getCenter(), clamp((float) Math.min(zoomX, zoomY)), 0, 0);
  }

  private static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    return Math.log((1 + sin) / (1 - sin)) / 2;
  }

  private static double log2(double x) {
    return Math.log(x) / Math.log(2);
  }

  private static float clamp(float z) {
    return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
  }
}
