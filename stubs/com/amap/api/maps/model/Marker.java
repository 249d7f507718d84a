/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.model, 3dmap 6.9.4), whose map needs Android native code and
 * AMap's servers: a marker on the AMap model, with a title, an attached object and an info window
 * that the map shows through its InfoWindowAdapter. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;

/**
 * Unlike AMap's Marker, which can be moved and hidden later, this one has its position and
 * visibility fixed when it is made.
 */
public final class Marker {
    private final AMap map;
    private final LatLng position;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private final boolean visible;
    private String title;
    private Object object;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        if (options.icon != null) icons.add(options.icon);
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.showInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return map.getShownInfoWindowMarker() == this;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
