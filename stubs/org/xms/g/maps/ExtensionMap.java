// Stand-in for the XMS map adapter's ExtensionMap (a generated module no registry serves). The map is a renderer, so
// this one keeps what the app sets (markers, camera, style, map type, listeners, info-window adapter) and lets its
// SupportMapFragment show the markers as rows and the open info window.
package org.xms.g.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.xms.g.maps.model.LatLngBounds;
import org.xms.g.maps.model.MapStyleOptions;
import org.xms.g.maps.model.Marker;
import org.xms.g.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtensionMap {
    private final SupportMapFragment fragment;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private CameraUpdate cameraUpdate;
    private LatLngBounds cameraTargetBounds;
    private MapStyleOptions mapStyle;
    private int mapType = getMAP_TYPE_NORMAL();
    private boolean myLocationEnabled;
    private OnMapLoadedCallback mapLoadedCallback;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;

    ExtensionMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public static int getMAP_TYPE_NORMAL() {
        return 1;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Returns false, as the real map does, when the style is not a JSON array. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this::showInfoWindow);
        markers.add(marker);
        fragment.addRow(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        fragment.clearRows();
        fragment.renderInfoWindow();
    }

    /** The markers added since the last clear(), in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker))
            return;
        infoWindowMarker = marker;
        fragment.renderInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /** The last update given to moveCamera or animateCamera, or null. */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
    }

    public LatLngBounds getLatLngBoundsForCameraTarget() {
        return cameraTargetBounds;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Called once, on the main thread, when the map has loaded (its fragment's view exists). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (fragment.getView() != null)
            postMapLoaded();
    }

    void postMapLoaded() {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null && fragment.isAdded())
                callback.onMapLoaded();
        });
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
