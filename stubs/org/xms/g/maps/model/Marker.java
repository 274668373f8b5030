// Stand-in for the XMS map adapter (a generated module no registry serves): a marker on an ExtensionMap, made by
// ExtensionMap.addMarker with an id "m0", "m1", ... as the map library gives.
package org.xms.g.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> infoWindowOpener;

    public Marker(String id, MarkerOptions options, Consumer<Marker> infoWindowOpener) {
        this.id = id;
        this.options = options;
        this.infoWindowOpener = infoWindowOpener;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void showInfoWindow() {
        infoWindowOpener.accept(this);
    }
}
