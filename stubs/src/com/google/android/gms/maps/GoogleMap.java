// Stand-in for the Google Maps client's GoogleMap (play-services-maps is not served by a registry
// reached here, and the map is drawn by Google Play services, which Robolectric lacks): nothing is
// drawn, but the map keeps its markers, camera, UI switches and listeners. moveCamera moves the
// camera at once, animateCamera when its duration has passed on the main looper, and the camera
// move and idle listeners hear of each move on the main looper afterwards. getMarkers,
// clickMarker, clickInfoWindow and clickMap are the stand-in's own, for tests to act as the user.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
  private static final int DEFAULT_ANIMATION_MS = 300;
  private final View mapView;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Marker> markers = new ArrayList<>();
  private final UiSettings uiSettings = new UiSettings();
  private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
  private boolean myLocationEnabled;
  private OnMarkerClickListener markerClickListener;
  private OnInfoWindowClickListener infoWindowClickListener;
  private OnMapClickListener mapClickListener;
  private OnCameraMoveListener cameraMoveListener;
  private OnCameraIdleListener cameraIdleListener;
  private Runnable animation;
  private CancelableCallback animationCallback;

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnCameraMoveListener {
    void onCameraMove();
  }

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  public interface CancelableCallback {
    void onFinish();

    void onCancel();
  }

  /** mapView (may be null) gives the size that newLatLngBounds fits into. */
  GoogleMap(View mapView) {
    this.mapView = mapView;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(markers, options);
    markers.add(marker);
    return marker;
  }

  public void clear() {
    for (Marker marker : new ArrayList<>(markers)) {
      marker.remove();
    }
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
  }

  public boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void moveCamera(CameraUpdate update) {
    stopAnimation();
    moveTo(update.applyTo(camera, mapView));
  }

  public void animateCamera(CameraUpdate update) {
    animateCamera(update, DEFAULT_ANIMATION_MS, null);
  }

  public void animateCamera(CameraUpdate update, CancelableCallback callback) {
    animateCamera(update, DEFAULT_ANIMATION_MS, callback);
  }

  public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    if (durationMs <= 0) {
      throw new IllegalArgumentException("durationMs must be positive");
    }
    stopAnimation();
    final CameraPosition target = update.applyTo(camera, mapView);
    animationCallback = callback;
    animation = new Runnable() {
      @Override public void run() {
        CancelableCallback finished = animationCallback;
        animation = null;
        animationCallback = null;
        moveTo(target);
        if (finished != null) {
          finished.onFinish();
        }
      }
    };
    main.postDelayed(animation, durationMs);
  }

  /** Cancels a running animateCamera, leaving the camera where it is. */
  public void stopAnimation() {
    if (animation != null) {
      CancelableCallback cancelled = animationCallback;
      main.removeCallbacks(animation);
      animation = null;
      animationCallback = null;
      if (cancelled != null) {
        cancelled.onCancel();
      }
    }
  }

  private void moveTo(CameraPosition position) {
    camera = position;
    main.post(new Runnable() {
      @Override public void run() {
        if (cameraMoveListener != null) {
          cameraMoveListener.onCameraMove();
        }
        if (cameraIdleListener != null && animation == null) {
          cameraIdleListener.onCameraIdle();
        }
      }
    });
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    infoWindowClickListener = listener;
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    mapClickListener = listener;
  }

  public void setOnCameraMoveListener(OnCameraMoveListener listener) {
    cameraMoveListener = listener;
  }

  public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListener = listener;
  }

  /** The markers on the map (not removed), in the order they were added. */
  public List<Marker> getMarkers() {
    return Collections.unmodifiableList(new ArrayList<>(markers));
  }

  /**
   * A tap on a visible marker: the click listener may consume it; otherwise, as the map does, the
   * marker's info window opens and the camera moves to the marker.
   */
  public void clickMarker(Marker marker) {
    if (!markers.contains(marker) || !marker.isVisible()) {
      throw new IllegalArgumentException("marker is not shown on this map");
    }
    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
      marker.showInfoWindow();
      animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }
  }

  /** A tap on a marker's open info window. */
  public void clickInfoWindow(Marker marker) {
    if (!markers.contains(marker) || !marker.isInfoWindowShown()) {
      throw new IllegalArgumentException("marker has no open info window on this map");
    }
    if (infoWindowClickListener != null) {
      infoWindowClickListener.onInfoWindowClick(marker);
    }
  }

  /** A tap on the map away from markers: closes the open info window and tells the listener. */
  public void clickMap(LatLng point) {
    for (Marker marker : markers) {
      marker.hideInfoWindow();
    }
    if (mapClickListener != null) {
      mapClickListener.onMapClick(point);
    }
  }
}
