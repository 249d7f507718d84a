/*
 * Subclasses osmdroid's Marker with only a constructor, which hands the MapView straight to
 * Marker.
 */
package com.drasalor.tdwt.view;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * The app's osmdroid map marker, kept in PolylineEntity as the start and end marker of a drawn
 * line. It adds nothing to osmdroid's Marker so far.
 */
public class LiMarker extends Marker {

    public LiMarker(MapView mapView) {
        super(mapView);
    }
}
