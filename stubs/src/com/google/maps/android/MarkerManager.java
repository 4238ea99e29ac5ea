// Stand-in for android-maps-utils' MarkerManager (the library needs the Google Maps client, which
// is not served by a registry reached here and needs Google Play services, which Robolectric
// lacks): groups a GoogleMap's markers into collections, each with its own click listeners.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
  private final GoogleMap map;
  private final Map<Marker, Collection> owners = new HashMap<>();

  public MarkerManager(GoogleMap map) {
    this.map = map;
  }

  public Collection newCollection() {
    return new Collection();
  }

  /** Passes the click to the listener of the marker's collection. */
  @Override public boolean onMarkerClick(Marker marker) {
    Collection owner = owners.get(marker);
    return owner != null && owner.markerClickListener != null && owner.markerClickListener.onMarkerClick(marker);
  }

  @Override public void onInfoWindowClick(Marker marker) {
    Collection owner = owners.get(marker);
    if (owner != null && owner.infoWindowClickListener != null) {
      owner.infoWindowClickListener.onInfoWindowClick(marker);
    }
  }

  /** Removes the marker from its collection and the map; false if no collection holds it. */
  public boolean remove(Marker marker) {
    Collection owner = owners.get(marker);
    return owner != null && owner.remove(marker);
  }

  public class Collection {
    private final Set<Marker> markers = new LinkedHashSet<>();
    private GoogleMap.OnMarkerClickListener markerClickListener;
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
      Marker marker = map.addMarker(options);
      markers.add(marker);
      owners.put(marker, this);
      return marker;
    }

    public boolean remove(Marker marker) {
      if (!markers.remove(marker)) {
        return false;
      }
      owners.remove(marker);
      marker.remove();
      return true;
    }

    public void clear() {
      for (Marker marker : new ArrayList<>(markers)) {
        remove(marker);
      }
    }

    public java.util.Collection<Marker> getMarkers() {
      return java.util.Collections.unmodifiableCollection(new ArrayList<>(markers));
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
      markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
      infoWindowClickListener = listener;
    }
  }
}
