// Stand-in for the XMS map adapter (a generated module no registry serves): makes the camera updates the app uses.
package org.xms.g.maps;

import org.xms.g.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
