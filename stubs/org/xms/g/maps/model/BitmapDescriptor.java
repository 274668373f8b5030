// Stand-in for the XMS map adapter (a generated module no registry serves): a marker icon, kept as its resource id.
package org.xms.g.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
