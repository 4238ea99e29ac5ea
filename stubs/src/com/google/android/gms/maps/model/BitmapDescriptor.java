// Stand-in for the Google Maps client's BitmapDescriptor (play-services-maps is not served by a
// registry reached here, and its map needs Google Play services, which Robolectric lacks): a
// marker image that remembers what it was made from. The getters are the stand-in's own, for
// tests; the real class is opaque.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
  private final float hue;
  private final Bitmap bitmap;
  private final int resourceId;

  BitmapDescriptor(float hue, Bitmap bitmap, int resourceId) {
    this.hue = hue;
    this.bitmap = bitmap;
    this.resourceId = resourceId;
  }

  /** The default pin's hue, or NaN for an image. */
  public float getHue() {
    return hue;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  /** The drawable resource id, or 0. */
  public int getResourceId() {
    return resourceId;
  }
}
