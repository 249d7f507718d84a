/*
 * Groups an osmdroid Polyline with two LiMarker objects for its start and end, so a route and its
 * end markers are kept and handled together. The fields are package-private, so same-package code
 * can also set them directly.
 */
package com.drasalor.tdwt.entity;

import com.drasalor.tdwt.view.LiMarker;

import org.osmdroid.views.overlay.Polyline;

//路线存储实体类
public class PolylineEntity {
    Polyline polyline;
    LiMarker startMarker;
    LiMarker endMarker;

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public LiMarker getStartMarker() {
        return startMarker;
    }

    public void setStartMarker(LiMarker startMarker) {
        this.startMarker = startMarker;
    }

    public LiMarker getEndMarker() {
        return endMarker;
    }

    public void setEndMarker(LiMarker endMarker) {
        this.endMarker = endMarker;
    }
}
