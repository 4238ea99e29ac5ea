// Stand-in for android-maps-utils' ClusterManager (the library needs the Google Maps client, which
// is not served by a registry reached here and needs Google Play services, which Robolectric
// lacks): keeps the items and, on cluster() and after each zoom change, groups them by grid cells
// of 100dp at the camera's zoom and hands the groups to the renderer. Items and clusters draw into
// two collections of its MarkerManager; set it as the map's camera idle, marker click and info
// window click listener to pass those on.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
  private static final double CELL_DP = 100;
  private final GoogleMap map;
  private final MarkerManager markerManager;
  private final MarkerManager.Collection markers;
  private final MarkerManager.Collection clusterMarkers;
  private final List<T> items = new ArrayList<>();
  private ClusterRenderer<T> renderer;
  private float clusteredZoom = Float.NaN;

  public ClusterManager(Context context, GoogleMap map) {
    this.map = map;
    markerManager = new MarkerManager(map);
    markers = markerManager.newCollection();
    clusterMarkers = markerManager.newCollection();
    renderer = new DefaultClusterRenderer<>(context, map, this);
  }

  public MarkerManager getMarkerManager() {
    return markerManager;
  }

  public MarkerManager.Collection getMarkerCollection() {
    return markers;
  }

  public MarkerManager.Collection getClusterMarkerCollection() {
    return clusterMarkers;
  }

  /** Replaces the renderer; the old one's markers leave the map and the new one draws at once. */
  public void setRenderer(ClusterRenderer<T> renderer) {
    this.renderer.onRemove();
    this.renderer = renderer;
    cluster();
  }

  public void addItem(T item) {
    items.add(item);
  }

  public void addItems(Collection<T> items) {
    this.items.addAll(items);
  }

  public void removeItem(T item) {
    items.remove(item);
  }

  public void clearItems() {
    items.clear();
  }

  public Collection<T> getItems() {
    return Collections.unmodifiableList(new ArrayList<>(items));
  }

  public void cluster() {
    clusteredZoom = map.getCameraPosition().zoom;
    double cells = Math.pow(2, clusteredZoom) * 256 / CELL_DP;
    Map<Long, GridCluster<T>> grid = new LinkedHashMap<>();
    for (T item : items) {
      LatLng p = item.getPosition();
      double sin = Math.sin(Math.toRadians(p.latitude));
      double y = Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
      double x = (p.longitude + 180) / 360;
      long key = (long) Math.floor(x * cells) << 32 | (long) Math.floor(y * cells);
      GridCluster<T> cluster = grid.get(key);
      if (cluster == null) {
        grid.put(key, cluster = new GridCluster<>());
      }
      cluster.items.add(item);
    }
    renderer.onClustersChanged(new LinkedHashSet<>(grid.values()));
  }

  /** Clusters again when the zoom changed since the last clustering. */
  @Override public void onCameraIdle() {
    if (map.getCameraPosition().zoom != clusteredZoom) {
      cluster();
    }
  }

  @Override public boolean onMarkerClick(Marker marker) {
    return markerManager.onMarkerClick(marker);
  }

  @Override public void onInfoWindowClick(Marker marker) {
    markerManager.onInfoWindowClick(marker);
  }

  /** The items of one grid cell, placed at their mean position. */
  private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
    final List<T> items = new ArrayList<>();

    @Override public LatLng getPosition() {
      double lat = 0, lng = 0;
      for (T item : items) {
        lat += item.getPosition().latitude;
        lng += item.getPosition().longitude;
      }
      return new LatLng(lat / items.size(), lng / items.size());
    }

    @Override public Collection<T> getItems() {
      return Collections.unmodifiableList(items);
    }

    @Override public int getSize() {
      return items.size();
    }
  }
}
