/*
 * Shows the list of stations loaded from the local database, with buttons to search, switch
 * screen, call the company and open an e-fill link. On first creation it also starts GpsTrack. The
 * first location fix after that request is sent to the server, the returned distances are stored
 * through Stations, and the list is reloaded from the database. Results from Dialog_StationsSearch
 * replace the shown list without touching the database. Org_StationCount remembers the size of the
 * last database load, which lets IsSearchResult recognise a filtered list.
 */
package com.elrilin.mgc_gas_app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Locale;

public class Frg_StationList extends Fragment implements GpsTrack.OnLocationChangedListener, Dialog_StationsSearch.StationsSearch {
    static ArrayList<Stations> tempLst_Stations;
    ListView Lsv_Stations;
    View v;
    ArrayList<Stations> LstStations;
    ArrayList<String> LocationsList;
    Dialog dialog;
    int row_spin_Location;
    Spinner spin_Location;
    Spinner spin_Services;
    ArrayList<Services> ServicesList;
    String MyLoc = "";
    String Lang = "";
    NavigationDrawerActivity ObjNavigationDrawerActivity;
    GpsTrack ObjGpsTrack;
    int Org_StationCount = 0;
    String EFill_URL;
    /**
     * Cleared when newInstance receives a list and again at the end of onCreateView. The database
     * load and GPS request therefore run only on the first view creation of a fragment made
     * without a list.
     */
    boolean IsFirstLoad = true;
    /**
     * Set when a GPS request starts and cleared once the first fix has been handled.
     */
    boolean IsWaitGps = false;

    public Frg_StationList() {
        // Required empty public constructor
    }


    public static Frg_StationList newInstance(NavigationDrawerActivity ObjNavigationDrawerActivity, ArrayList<Stations> lst) {
        Frg_StationList fragment = new Frg_StationList();
        fragment.ObjNavigationDrawerActivity = ObjNavigationDrawerActivity;
        fragment.LstStations = lst;
        if (lst != null) {
            fragment.IsFirstLoad = false;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_main, container, false);
        Lsv_Stations = (ListView) v.findViewById(R.id.Lsv_Stations);

        GeneralFunctions.SetAppLang(getActivity());

        AppSharedPreferences ObjPreferences = new AppSharedPreferences(getActivity());
        Lang = String.valueOf(ObjPreferences.GetPref("LANG"));
        // A stored "0" means the language of the current default locale, which SetAppLang has
        // already applied above.
        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
            row_spin_Location = R.layout.spin_row;
        }
        // A list handed to newInstance is shown as it is, with no database read and no GPS
        // request.
        if (IsFirstLoad) {
            LoadList(true);
            RequestGps();
        } else {
            LoadList(false);
        }

        EFill_URL = String.valueOf(ObjPreferences.GetPref("EFill_URL"));
        ImageView btnSearch = (ImageView) v.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Dialog_StationsSearch(getActivity(), Frg_StationList.this, Lang).show();
            }
        });


        ImageView btnSwitch = (ImageView) v.findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ObjNavigationDrawerActivity.setFragment(2);
            }
        });

        ImageView btnCall = (ImageView) v.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeneralFunctions.CallCompany(getActivity());
            }
        });


        ImageView btnEFill = (ImageView) v.findViewById(R.id.btn_efill);
        btnEFill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EFill_URL comes from preferences. Any exception from parsing or launching it is
                // swallowed, so the tap then does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(EFill_URL));
                    startActivity(i);
                } catch (Exception ex) {
                }
            }
        });

        IsFirstLoad = false;
        return v;
    }

    void RequestGps() {
        // Without an enabled location provider the user only gets a toast, and no tracking starts.
        if (!CheckGPSIsOn()) {
            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_gps_conn), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        IsWaitGps = true;
        ObjGpsTrack = new GpsTrack(getActivity(), this);
    }

    @Override
    public void OnLocationChangedListener(double latitude, double longitude) {
        // Only the first fix after RequestGps is used. Later updates return here until a new
        // request sets the flag again.
        if (!IsWaitGps) {
            return;
        }
        // MyLoc becomes "lat,lng" as printed by String.valueOf, for example "30.0444,31.2357".
        MyLoc = String.valueOf(latitude) + "," + String.valueOf(longitude);
        GetDistData();

        IsWaitGps = false;
    }

    public void LoadList(boolean LoadFromDB) {
        // Loading from the database also resets Org_StationCount. With false, the method only
        // rebinds the current LstStations to a new adapter.
        if (LoadFromDB) {
            LstStations = new Stations().getAllStations(getActivity(), Lang);
            Org_StationCount = LstStations.size();
        }
        Lsv_Stations.setAdapter(new AD_StationsList(getActivity(), LstStations, Lang));

    }

    public void GetDistData() {
        // ResetDist_Batch runs before the request is sent, so it takes effect even if the request
        // then fails.
        new Stations().ResetDist_Batch(getActivity());
        String URL = getResources().getString(R.string.json_url) +
                "op=2&MyLoc=" + MyLoc + "&Lang=" + Lang;
        AQuery AQ = new AQuery(getActivity());
        AQ.transformer(new GsonTransformer());
        AQ.ajax(URL, Stations.GsonDataMaster_StationsDist.class, new AjaxCallback<Stations.GsonDataMaster_StationsDist>() {
            @Override
            public void callback(String url, Stations.GsonDataMaster_StationsDist result, AjaxStatus status) {
                if (status.getCode() == 200) {
                    new Stations().UpdateDist_Batch(getActivity(), result.Data.LstStationsDist);
                } else {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_cnn), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The list is reloaded from the database whether or not the call succeeded.
                LoadList(true);
            }
        });

    }

    @Override
    public void onDestroy() {
        if (ObjGpsTrack != null) {
            ObjGpsTrack.Dispose();
        }
        super.onDestroy();
    }

    @Override
    public void OnDoSearch(ArrayList<Stations> filterdLst) {
        LstStations = filterdLst;
        LoadList(false);
    }

    public boolean IsSearchResult() {
        // Compares the shown list with the size of the last database load. If 40 stations were
        // loaded and a search returns 12, this gives true; a search that matches all 40 gives
        // false.
        return (!(LstStations.size() == Org_StationCount));
    }

    boolean CheckGPSIsOn() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // Each provider is checked inside its own try, so a failure on one still lets the other
        // count. The result is true if either provider is enabled, and false if the lookup itself
        // fails.
        try {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            return gpsEnabled || networkEnabled;

        } catch (Exception ex) {
            return false;
        }

    }

}
