// Stand-in for the XMS map adapter (a generated module no registry serves): makes marker icons from resources.
package org.xms.g.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
