package com.galberia.adapters;

/**
 * Marker interface
 */
public interface ListItemMarker {
}
