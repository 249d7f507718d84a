/* Stand-in for the AMap 3D map SDK (com.amap.api.maps, 3dmap 6.9.4), whose map needs Android native code and AMap's
 * servers: the map model. It keeps the camera, the markers, polylines and tile overlays the code adds and the listeners;
 * camera updates, animated ones too, are applied at once. */
package com.amap.api.maps;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;
    /** Height in pixels taken for a marker icon that has no bitmap. */
    private static final int DEFAULT_ICON_SIZE = 64;

    /**
     * This stub declares no methods. The SDK's CancelableCallback has onFinish and onCancel.
     */
    public interface CancelableCallback {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    // The SDK's own start: Beijing at level 10.
    private volatile CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10f);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindowMarker;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view.mapWidth(), view.mapHeight()));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 250, null);
    }

    /**
     * Applied at once: durationMs is ignored and the callback is never called. The SDK animates
     * over the duration and reports to the callback when the animation finishes or is cancelled.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.mapWidth(), view.mapHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Empty here, so no location layer ever appears; in the SDK this turns the my-location layer
     * on or off, and setMyLocationStyle styles it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Does nothing here; in the SDK it shows or hides the base map's text labels.
     */
    public void showMapText(boolean shown) {
    }

    /** Not AMap API: the markers, polylines and tile layers now on the map (copies), as a viewer would see them. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /** Not AMap API: used by Marker, Polyline and TileOverlay to take themselves off the map. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        tileOverlays.remove(overlay);
        if (overlay == infoWindowMarker) showInfoWindow(null);
    }

    /** Not AMap API: used by Marker. Shows the marker's info window (one at a time); null hides it. */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (marker != null && markers.contains(marker)) {
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window == null && marker.getTitle() != null) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                window = title;
            }
        }
        infoWindowMarker = window == null ? null : marker;
        view.setInfoWindowView(window);
    }

    /** Not AMap API: used by Marker. */
    public Marker getShownInfoWindowMarker() {
        return infoWindowMarker;
    }

    void setCamera(CameraPosition position) {
        camera = position;
        if (infoWindowMarker != null) view.requestLayout();
    }

    /** A tap on the top-most visible marker goes to the click listener; if none takes it, the marker's window opens. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) continue;
            android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
            int halfWidth = iconWidth(marker) / 2;
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - iconHeight(marker) && y <= p.y) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
    }

    void destroy() {
        showInfoWindow(null);
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    private static BitmapDescriptor icon(Marker marker) {
        return marker.getIcons().isEmpty() ? null : marker.getIcons().get(0);
    }

    static int iconWidth(Marker marker) {
        BitmapDescriptor icon = icon(marker);
        return icon != null && icon.getWidth() > 0 ? icon.getWidth() : DEFAULT_ICON_SIZE;
    }

    static int iconHeight(Marker marker) {
        BitmapDescriptor icon = icon(marker);
        return icon != null && icon.getHeight() > 0 ? icon.getHeight() : DEFAULT_ICON_SIZE;
    }
}
