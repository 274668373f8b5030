/*
 * Gets a single location fix and hands it to a callback. The constructor registers one listener on
 * the best enabled fine and coarse providers. The first fix from either provider stores the
 * coordinates, removes the listener from every provider and reports lat and lng once. GetLat and
 * Getlng return 0.0 until that fix arrives; if no provider is enabled, nothing is registered and
 * the callback never runs.
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsTrack {
    private LocationManager locationManager;
    private String provider;
    double lat;
    double lng;

    boolean CanGetLocation=false;
    Context context;
    OnLocationChangedListener ObjOnLocationChangedListener;
    public GpsTrack(Context context, OnLocationChangedListener Event)
{
this.context=context;
    CanGetLocation=false;
    ObjOnLocationChangedListener=Event;
        ObjLocationListener=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Unregistering before the callback keeps a later fix from the other provider from
            // triggering it a second time.
            Dispose();
            CanGetLocation=true;
            ObjOnLocationChangedListener.OnLocationChangedListener(lat,lng);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };


locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    Criteria criteria=new Criteria();
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(false);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    criteria.setAccuracy(Criteria.ACCURACY_FINE);

    // getBestProvider with enabledOnly set to true returns null when no enabled provider fits, so
    // each request below is guarded. The same Criteria object is reused with only its accuracy
    // changed, and updates use a 100 ms minimum interval and a 1 m minimum distance.
    String fineProvider = locationManager.getBestProvider(criteria, true);


    criteria.setAccuracy(Criteria.ACCURACY_COARSE);

    String coarseProvider = locationManager.getBestProvider(criteria, true);
    if(coarseProvider !=null)
        locationManager.requestLocationUpdates(coarseProvider, 100, 1, ObjLocationListener);

    if(fineProvider !=null)
        locationManager.requestLocationUpdates(fineProvider, 100, 1, ObjLocationListener);



}
LocationListener ObjLocationListener;
    void Dispose()
    {locationManager.removeUpdates(ObjLocationListener);
    }
    public double GetLat()
    {
        return lat;
    }
    public double Getlng()
    {
        return lng;
    }
public interface OnLocationChangedListener
{
    void OnLocationChangedListener(double lat,double lng);
}

}
