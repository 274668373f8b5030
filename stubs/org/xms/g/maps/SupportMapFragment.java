// Stand-in for the XMS map adapter's SupportMapFragment (a generated module no registry serves). The map is a
// renderer, so this plain fragment shows the markers of its ExtensionMap as rows of titles: tapping a row opens that
// marker's info window (the adapter's view, as showInfoWindow() does), tapping the info window fires the
// info-window click listener. onMapReady and the map-loaded callback come on the main thread once its view exists.
package org.xms.g.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.xms.g.maps.model.Marker;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
    private final ExtensionMap map = new ExtensionMap(this);
    private final ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private LinearLayout rows;
    private FrameLayout infoWindow;

    public static SupportMapFragment dynamicCast(Object param0) {
        return (SupportMapFragment) param0;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getView() != null)
            deliverMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        infoWindow = new FrameLayout(context);
        root.addView(infoWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        for (Marker marker : map.getMarkers())
            addRow(marker);
        renderInfoWindow();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
        map.postMapLoaded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rows = null;
        infoWindow = null;
    }

    /** The view of the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindow == null || infoWindow.getChildCount() == 0 ? null : infoWindow.getChildAt(0);
    }

    private void deliverMap() {
        final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback callback : callbacks)
                if (isAdded())
                    callback.onMapReady(map);
        });
    }

    void addRow(final Marker marker) {
        if (rows == null)
            return;
        TextView row = new TextView(rows.getContext());
        row.setText(marker.getTitle());
        row.setPadding(24, 24, 24, 24);
        row.setOnClickListener(v -> marker.showInfoWindow());
        rows.addView(row);
    }

    void clearRows() {
        if (rows != null)
            rows.removeAllViews();
    }

    void renderInfoWindow() {
        if (infoWindow == null)
            return;
        infoWindow.removeAllViews();
        final Marker marker = map.getInfoWindowMarker();
        if (marker == null)
            return;
        ExtensionMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View view = adapter == null ? null : adapter.getInfoWindow(marker);
        if (view == null && adapter != null)
            view = adapter.getInfoContents(marker);
        if (view == null) {
            TextView text = new TextView(infoWindow.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        // This stub adds the adapter's view as a live view and replaces its click listener. The
        // maps libraries instead draw the info window as a picture, so the views inside it never
        // get their own clicks and only the whole window reacts.
        view.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null)
                map.infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow.addView(view);
    }
}
