// Stand-in for the XMS location adapter (a generated module no registry serves): hands out the fused location client.
package org.xms.g.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
