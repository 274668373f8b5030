// Stand-in for the XMS location adapter (a generated module no registry serves): the last location comes from
// Android's LocationManager (GPS, else network), null when there is none.
package org.xms.g.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.xms.g.tasks.Task;
import org.xms.g.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return Tasks.forResult(location);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
