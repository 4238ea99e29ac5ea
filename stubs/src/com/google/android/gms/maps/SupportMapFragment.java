// Stand-in for the Google Maps client's SupportMapFragment (play-services-maps is not served by a
// registry reached here, and the map is drawn by Google Play services, which Robolectric lacks): a
// fragment whose view is the stand-in MapView; getMapAsync calls back on the main thread once the
// view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final List<OnMapReadyCallback> waiting = new ArrayList<>();
  private MapView mapView;

  public static SupportMapFragment newInstance() {
    return new SupportMapFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mapView = new MapView(inflater.getContext());
    mapView.onCreate(savedInstanceState);
    for (OnMapReadyCallback callback : waiting) {
      mapView.getMapAsync(callback);
    }
    waiting.clear();
    return mapView;
  }

  @Override public void onDestroyView() {
    mapView.onDestroy();
    mapView = null;
    super.onDestroyView();
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    if (mapView != null) {
      mapView.getMapAsync(callback);
    } else {
      waiting.add(callback);
    }
  }
}
