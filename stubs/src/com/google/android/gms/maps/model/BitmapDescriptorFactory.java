// Stand-in for the Google Maps client's BitmapDescriptorFactory (play-services-maps is not served
// by a registry reached here, and its map needs Google Play services, which Robolectric lacks).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  public static BitmapDescriptor defaultMarker() {
    return defaultMarker(0);
  }

  public static BitmapDescriptor defaultMarker(float hue) {
    if (hue < 0 || hue >= 360) {
      throw new IllegalArgumentException("hue must be in [0, 360)");
    }
    return new BitmapDescriptor(hue, null, 0);
  }

  public static BitmapDescriptor fromBitmap(Bitmap image) {
    if (image == null) {
      throw new NullPointerException("image");
    }
    return new BitmapDescriptor(Float.NaN, image, 0);
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor(Float.NaN, null, resourceId);
  }
}
