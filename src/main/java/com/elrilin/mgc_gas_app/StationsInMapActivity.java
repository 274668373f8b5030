/*
 * Shows the station list as markers on a map, lets a search dialog replace that list, and frames
 * the nearest station against the user's last known position. onCreateView wires the buttons and
 * asks for the map asynchronously. onMapReady then styles the map, loads the stations if none were
 * handed in, installs the info-window handlers and calls LoadMarkers and CenterMarkers. The static
 * Lst_Stations, the Lst_Markers list and each marker's snippet share one index: snippet "3" means
 * Lst_Stations.get(3) and Lst_Markers.get(3). getMyLocation fills Curlocation from a callback, and
 * GoToNearStation reads it.
 */
package com.elrilin.mgc_gas_app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import org.xms.g.location.LocationServices;
import org.xms.g.maps.CameraUpdateFactory;
import org.xms.g.maps.ExtensionMap;
import org.xms.g.maps.OnMapReadyCallback;
import org.xms.g.maps.SupportMapFragment;
import org.xms.g.maps.model.BitmapDescriptorFactory;
import org.xms.g.maps.model.LatLng;
import org.xms.g.maps.model.LatLngBounds;
import org.xms.g.maps.model.MapStyleOptions;
import org.xms.g.maps.model.Marker;
import org.xms.g.maps.model.MarkerOptions;
import org.xms.g.tasks.Task;

public class StationsInMapActivity extends Fragment implements Dialog_StationsSearch.StationsSearch, OnMapReadyCallback {
    View v;
    private ExtensionMap mMap;
    NavigationDrawerActivity ObjNavigationDrawerActivity;
    /**
     * Static, so it is shared by every instance and outlives re-creation. newInstance and
     * OnDoSearch overwrite it, and onMapReady loads all stations only while it is still null.
     */
    static ArrayList<Stations> Lst_Stations;
    /**
     * Lets only the first location result that arrives with a ready map re-center the markers.
     */
    boolean IsFirst = true;
    private Location myLocation;
    /**
     * Written only by getMyLocation's callback; GoToNearStation returns early while it is null.
     */
    Location Curlocation = null;


    public StationsInMapActivity() {
    }

    /**
     * Stores the drawer activity and the shared station list for the new fragment; passing a null
     * list makes onMapReady load every station itself.
     */
    public static StationsInMapActivity newInstance(NavigationDrawerActivity ObjNavigationDrawerActivity, ArrayList<Stations> Lst_Stations) {
        StationsInMapActivity fragment = new StationsInMapActivity();
        fragment.ObjNavigationDrawerActivity = ObjNavigationDrawerActivity;
        StationsInMapActivity.Lst_Stations = Lst_Stations;

        return fragment;
    }

    String EFill_URL;
    /**
     * Replaced in onCreateView once the fragment is attached to its activity.
     */
    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(getActivity());
    String Lang = "";
    /**
     * Kept in the same order as Lst_Stations, so a station's index also picks its marker.
     */
    ArrayList<Marker> Lst_Markers = new ArrayList<Marker>();


    private Marker markerTemp = null;
    /**
     * The last box built by CenterMarkers; its map-loaded callback reads this field rather than a
     * local copy.
     */
    private LatLngBounds bounds = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_stations_in_map, container, false);
        // The map lives in a child fragment of this layout, and getMapAsync later calls onMapReady
        // on this fragment.
        final SupportMapFragment mapFragment = SupportMapFragment.dynamicCast(getChildFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);

        mapFragment.onCreate(savedInstanceState);
        GeneralFunctions.SetAppLang(getActivity());

        ObjAppSharedPreferences = new AppSharedPreferences(getActivity());
        // A stored "0" means no language was chosen, so the device language is used; "ar" later
        // selects Arabic names and right alignment.
        Lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        if (Lang.equals("0"))
            Lang = Locale.getDefault().getLanguage();

        EFill_URL = String.valueOf(ObjAppSharedPreferences.GetPref("EFill_URL"));
        mapFragment.onResume();

        ImageView fbtnSearch = v.findViewById(R.id.fbtnSearch);
        fbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hands its results back through OnDoSearch.
                new Dialog_StationsSearch(getActivity(), StationsInMapActivity.this, Lang).show();

            }
        });

        ImageView fbtnSwitch = v.findViewById(R.id.fbtnSwitch);
        fbtnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjNavigationDrawerActivity.setFragment(1);
            }
        });

        ImageView fbtnCall = v.findViewById(R.id.fbtnCall);
        fbtnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunctions.CallCompany(getActivity());
            }
        });

        ImageView fbtn_efill = v.findViewById(R.id.fbtn_efill);
        fbtn_efill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or unparsable URL, or no app that can open it, is silently ignored.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(EFill_URL));
                    startActivity(i);
                } catch (Exception exp) {

                }

            }
        });
        return v;

    }

    /**
     * Rebuilds every marker from Lst_Stations and stores each station's list index as the marker
     * snippet, so the info-window code can map a marker back to its station.
     */
    void LoadMarkers(final ExtensionMap GoogleMap) {
        Lst_Markers.clear();
        // Clearing the map first keeps the markers of an earlier list from staying on it after a
        // new search.
        GoogleMap.clear();
        int i = 0;
        for (Stations ST : Lst_Stations) {
            String StationName = Lang.equals("ar") ? ST.StationName_Ar : ST.StationName_En;
            // Station_GPS is "lat,lng", so "24.5,54.3" becomes LatLng(24.5, 54.3); text without a
            // comma or with non-numeric parts throws and stops the loop.
            Lst_Markers.add(i, GoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(ST.Station_GPS.split(",")[0]), Double.parseDouble(ST.Station_GPS.split(",")[1])))
                    .title(StationName)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker))
                    .snippet(String.valueOf(i))));
            i++;
        }

    }


    /**
     * Fits the camera to the box covering every station, with 100 px padding, and keeps the camera
     * target inside that box. Any exception from parsing or building is swallowed, and the camera
     * stays where it was.
     */
    void CenterMarkers(final ExtensionMap GoogleMap) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Stations ST : Lst_Stations) {
                builder.include(new LatLng(Double.parseDouble(ST.Station_GPS.split(",")[0]), Double.parseDouble(ST.Station_GPS.split(",")[1])));
            }
            bounds = builder.build();


            // The move waits until the map has loaded, so the view has a size for the padded fit.
            GoogleMap.setOnMapLoadedCallback(new ExtensionMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    GoogleMap.setLatLngBoundsForCameraTarget(bounds);
                    GoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Offers to open the system location settings; the title, the message and both button labels
     * use the app font through spans that cover each whole string.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        Typeface font = GeneralFunctions.GetFont(getActivity().getApplicationContext(), false);

        SpannableStringBuilder mSpannableTitle = new SpannableStringBuilder(getActivity().getApplicationContext().getString(R.string.app_name));
        mSpannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, getActivity().getApplicationContext().getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        alertDialogBuilder.setTitle(mSpannableTitle);

        SpannableStringBuilder mSpannableMessage = new SpannableStringBuilder(getActivity().getApplicationContext().getString(R.string.gps_message));
        mSpannableMessage.setSpan(new CustomTypefaceSpan("", font), 0, getActivity().getApplicationContext().getString(R.string.gps_message).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        SpannableStringBuilder mSpannableYES = new SpannableStringBuilder(getActivity().getApplicationContext().getString(R.string.yes));
        mSpannableYES.setSpan(new CustomTypefaceSpan("", font), 0, getActivity().getApplicationContext().getString(R.string.yes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder mSpannableNO = new SpannableStringBuilder(getActivity().getApplicationContext().getString(R.string.no));
        mSpannableNO.setSpan(new CustomTypefaceSpan("", font), 0, getActivity().getApplicationContext().getString(R.string.no).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        alertDialogBuilder.setMessage(mSpannableMessage).setPositiveButton(mSpannableYES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callGPSSettingIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
            }

        })
                .setNegativeButton(mSpannableNO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The dialog window exists only after show, so its background is set afterwards.
        AlertDialog alertDialog = alertDialogBuilder.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.oval_orange);
    }

    /**
     * Frames the user's position together with the closest station, then opens that station's info
     * window. If the GPS provider is off, it only shows the settings prompt.
     */
    public void GoToNearStation(final ExtensionMap GoogleMap) {


        LocationManager statusCheck = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        if (!statusCheck.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showGPSDisabledAlertToUser();
        else {
            if (GoogleMap != null) {
                GoogleMap.setMyLocationEnabled(true);
                try {
                    // If there is no arguments bundle, this throws, and the exception is logged
                    // below.
                    boolean permessionsIsGranted = getArguments().getBoolean("permessionsIsGranted");

                    if (permessionsIsGranted)
                        getMyLocation();


                } catch (Exception ex) {
                    Log.e(getActivity().getClass().getSimpleName(), ex.toString());
                }
            }

            if(Curlocation==null)
                return;

            if(Lst_Stations.size()==0)
                return;

            // The first station seeds the minimum, and later ones replace it only when strictly
            // closer, so ties keep the earlier index: distances 500, 300 and 300 m give index 1.
            float Min_Dist=0;
            int Minindex=0;
            int counter = 0;

            for (Stations s : Lst_Stations) {
                float distance[] = new float[1];
                // distanceBetween writes the distance in meters into distance[0].
                Location.distanceBetween(Curlocation.getLatitude(),
                        Curlocation.getLongitude(),
                        Double.valueOf(s.Station_GPS.split(",")[0]),
                        Double.valueOf(s.Station_GPS.split(",")[1]),
                        distance);

                if(counter==0)
                {
                    Min_Dist=distance[0];
                    Minindex=counter;
                }
                else if(Min_Dist>distance[0]) {
                    Min_Dist=distance[0];
                    Minindex=counter;
                }
                counter++;
            }
            LatLng southwest = new LatLng(Double.parseDouble(Lst_Stations.get(Minindex).Station_GPS.split(",")[0]), Double.parseDouble(Lst_Stations.get(Minindex).Station_GPS.split(",")[1]));
            LatLng northeast = new LatLng(Curlocation.getLatitude(), Curlocation.getLongitude());
            // The builder computes the covering box from both points, whatever their relative
            // position.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(southwest);
            builder.include(northeast);
            GoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            // Lst_Markers follows the order of Lst_Stations, so the same index opens the nearest
            // station's marker.
            Lst_Markers.get(Minindex).showInfoWindow();


        }

    }

    //DoSearch
    @Override
    public void OnDoSearch(ArrayList<Stations> Lst_StationSearch) {
        // The info-window handlers read this list, so the markers must be rebuilt to keep their
        // snippet indices matching it.
        Lst_Stations = Lst_StationSearch;
        // Before the map is ready, onMapReady puts the markers of this list on it.
        if (getGoogleMap() == null) {
            return;
        }
        LoadMarkers(getGoogleMap());
        CenterMarkers(getGoogleMap());
    }

    @Override
    public void onMapReady(ExtensionMap googleMap) {
        try {
            GeneralFunctions.SetAppLang(getActivity());
            boolean success;
            // Picks the style file that matches the map service available on the device.
            if (GeneralFunctions.isGMSAvailable(getContext())) {
                success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

            } else {
                success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.hms_style_json));
            }
            googleMap.setMapType(ExtensionMap.getMAP_TYPE_NORMAL());

            if(Lst_Stations ==null)
                Lst_Stations=new Stations().getAllStations(getActivity(), Lang);

            // The drawer hands the splash's extras to this fragment as its arguments.
            boolean permessionsIsGranted = getArguments().getBoolean("permessionsIsGranted");
            if (permessionsIsGranted)
                googleMap.setMyLocationEnabled(true);


            // Keeping the map lets OnDoSearch and the location callback redraw it later.
            this.mMap = googleMap;
            googleMap.setInfoWindowAdapter(new ExtensionMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    if (marker.getSnippet().equals(""))
                        return null;

                    // The snippet holds the station's index in Lst_Stations, as set by
                    // LoadMarkers.
                    int Index=Integer.valueOf(marker.getSnippet());

                    View view = getActivity().getLayoutInflater().inflate(R.layout.info_marker, null);

                    TextView LocName = ((TextView) view.findViewById(R.id.txv_LocName));
                    TextView LocAddress = ((TextView) view.findViewById(R.id.txv_LocAddress));

                    if (Lang.equals("ar")) {
                        LocName.setText(Lst_Stations.get(Index).StationName_Ar);
                        LocAddress.setText(Lst_Stations.get(Index).StationLocation_Ar);
                        LocName.setGravity(Gravity.RIGHT);
                        LocAddress.setGravity(Gravity.RIGHT);

                    } else {
                        LocName.setText(Lst_Stations.get(Index).StationName_En);
                        LocAddress.setText(Lst_Stations.get(Index).StationLocation_En);
                        LocName.setGravity(Gravity.LEFT);
                        LocAddress.setGravity(Gravity.LEFT);
                    }


                    view.setBackgroundResource(R.drawable.oval_orange);

                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    return null;
                }
            });

            if (permessionsIsGranted)
                try {
                    getMyLocation();

                } catch (Exception ex) {
                    Log.e(getActivity().getClass().getSimpleName(), ex.toString());
                }

            googleMap.setOnInfoWindowClickListener(new ExtensionMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker.getSnippet().equals(""))
                        return;

                    int Index=Integer.valueOf(marker.getSnippet());
                    // Opens the station details screen with the ID of the station at the marker's
                    // index.
                    Intent intent = new Intent(getActivity(), StationPagerActivity.class);
                    intent.putExtra("ST_ID", Lst_Stations.get(Index).Station_ID);

                    startActivity(intent);
                }
            });

            // Runs after the null check above, so LoadMarkers always has a station list to read.
            LoadMarkers(googleMap);
            CenterMarkers(googleMap);

            if (!success) {
                Log.e(getActivity().getClass().getSimpleName(), "Style parsing failed.");
            }

        } catch (Resources.NotFoundException e) {
            Log.e(getActivity().getClass().getSimpleName(), "Can't find style. Error: ", e);
        }
    }

    public ExtensionMap getGoogleMap() {
        return mMap;
    }

    /**
     * Asks the fused provider for the last known location. The listener checks both location
     * permissions, requests them with request code 1 when either is missing, and stores the result
     * for GoToNearStation.
     */
    private boolean getMyLocation() {
        // One-element arrays let the lambda change these flags; an empty string means the flag is
        // not set.
        final String[] NeedCkeckGPS_Location = {""};
        final String[] NeedRequest_Location = {""};
        Task locationTask = LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation();
        locationTask.addOnCompleteListener(task -> {
            if (locationTask != null && locationTask.isSuccessful()) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    NeedCkeckGPS_Location[0] = "true";
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    NeedRequest_Location[0] = "true";
                }

                if (NeedCkeckGPS_Location[0].isEmpty() && NeedRequest_Location[0].isEmpty()) {
                    return;
                }

                // getLastLocation can yield null when no fix is cached, which leaves Curlocation
                // null.
                myLocation = ((Location) locationTask.getResult());
                // Only the first result after the map is ready re-centers the markers; later
                // results only update Curlocation.
                if (mMap != null && IsFirst) {
                    IsFirst = false;
                    CenterMarkers(mMap);
                    Curlocation = myLocation;
        
                }

                else
                    Curlocation = ((Location) locationTask.getResult());
            }
        }).addOnFailureListener(exception -> {
            Log.e("LocationError : ", exception.getMessage());

        });

        return NeedCkeckGPS_Location[0].isEmpty() && NeedRequest_Location[0].isEmpty();
    }


}
