// Stand-in for the XMS map adapter (a generated module no registry serves): the callback a SupportMapFragment calls
// once its map is ready.
package org.xms.g.maps;

public interface OnMapReadyCallback {
    void onMapReady(ExtensionMap map);
}
