// Stand-in for the Google Maps client's Marker (play-services-maps is not served by a registry
// reached here, and its map needs Google Play services, which Robolectric lacks): a marker the
// stand-in GoogleMap keeps, with its title, snippet, position, icon, tag, visibility and info
// window state. getIcon() is the stand-in's own, for tests.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
  private static int nextId;
  private final String id = "m" + nextId++;
  private final List<Marker> onMap;
  private LatLng position;
  private String title;
  private String snippet;
  private BitmapDescriptor icon;
  private Object tag;
  private boolean visible;
  private boolean infoWindowShown;

  /** Made by GoogleMap.addMarker, which passes the list of the map's markers. */
  public Marker(List<Marker> onMap, MarkerOptions options) {
    if (options.getPosition() == null) {
      throw new IllegalArgumentException("no position is set");
    }
    this.onMap = onMap;
    position = options.getPosition();
    title = options.getTitle();
    snippet = options.getSnippet();
    icon = options.getIcon();
    visible = options.isVisible();
  }

  public String getId() {
    return id;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    if (position == null) {
      throw new IllegalArgumentException("latlng cannot be null");
    }
    this.position = position;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }

  public void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    if (!visible) {
      infoWindowShown = false;
    }
  }

  /** Shows the info window when the marker is visible and has a title, hiding any other one. */
  public void showInfoWindow() {
    if (visible && title != null) {
      for (Marker other : onMap) {
        other.infoWindowShown = false;
      }
      infoWindowShown = true;
    }
  }

  public void hideInfoWindow() {
    infoWindowShown = false;
  }

  public boolean isInfoWindowShown() {
    return infoWindowShown;
  }

  public void remove() {
    infoWindowShown = false;
    onMap.remove(this);
  }
}
