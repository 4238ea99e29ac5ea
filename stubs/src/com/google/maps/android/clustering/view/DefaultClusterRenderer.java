// Stand-in for android-maps-utils' DefaultClusterRenderer (the library needs the Google Maps
// client, which is not served by a registry reached here and needs Google Play services, which
// Robolectric lacks): draws a cluster of 4 or more items as one marker labelled with its size, and
// the items of smaller clusters as their own markers, without animation. Subclasses dress the
// markers in onBeforeClusterItemRendered and onBeforeClusterRendered.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
  private static final int MIN_CLUSTER_SIZE = 4;
  private final Context context;
  private final ClusterManager<T> clusterManager;
  private final List<Marker> itemMarkers = new ArrayList<>();
  private final List<Marker> clusterMarkers = new ArrayList<>();
  private IconGenerator sizeIcons;

  public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    this.context = context;
    this.clusterManager = clusterManager;
  }

  @Override public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
    onRemove();
    for (Cluster<T> cluster : clusters) {
      if (shouldRenderAsCluster(cluster)) {
        MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
        onBeforeClusterRendered(cluster, options);
        clusterMarkers.add(clusterManager.getClusterMarkerCollection().addMarker(options));
        continue;
      }
      for (T item : cluster.getItems()) {
        MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle())
            .snippet(item.getSnippet());
        onBeforeClusterItemRendered(item, options);
        itemMarkers.add(clusterManager.getMarkerCollection().addMarker(options));
      }
    }
  }

  @Override public void onRemove() {
    for (Marker marker : itemMarkers) {
      clusterManager.getMarkerCollection().remove(marker);
    }
    for (Marker marker : clusterMarkers) {
      clusterManager.getClusterMarkerCollection().remove(marker);
    }
    itemMarkers.clear();
    clusterMarkers.clear();
  }

  protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
    return cluster.getSize() >= MIN_CLUSTER_SIZE;
  }

  /** Called before an item's marker is added; the options carry its position, title and snippet. */
  protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
  }

  /** Called before a cluster's marker is added; by default it shows the cluster's size. */
  protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    if (sizeIcons == null) {
      sizeIcons = new IconGenerator(context);
    }
    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(sizeIcons.makeIcon(String.valueOf(cluster.getSize()))));
  }
}
