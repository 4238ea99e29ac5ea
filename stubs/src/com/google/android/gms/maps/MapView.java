// Stand-in for the Google Maps client's MapView (play-services-maps is not served by a registry
// reached here, and the map is drawn by Google Play services, which Robolectric lacks): an empty
// view that owns one stand-in GoogleMap and hands it to getMapAsync callbacks on the main thread.
// The lifecycle calls the real view needs forwarded only track whether the view was destroyed.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final Handler main = new Handler(Looper.getMainLooper());
  private GoogleMap map;
  private boolean destroyed;

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /** Calls back with this view's map on the main thread, unless the view is destroyed first. */
  public void getMapAsync(final OnMapReadyCallback callback) {
    if (map == null) {
      map = new GoogleMap(this);
    }
    main.post(new Runnable() {
      @Override public void run() {
        if (!destroyed) {
          callback.onMapReady(map);
        }
      }
    });
  }

  public void onCreate(Bundle savedInstanceState) {
    destroyed = false;
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onLowMemory() {
  }

  public void onSaveInstanceState(Bundle outState) {
  }

  public void onDestroy() {
    destroyed = true;
  }
}
