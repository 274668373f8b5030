/*
 * Shows one fuel station's detail screen: its name and location in the chosen language, a row for
 * each fuel product the station offers, an icon for each service, a tappable phone number, a map
 * shortcut and a station photo. The data arrives in one of two ways. Either newInstance hands in
 * the station and the product and service lists, or, when the system recreates the fragment,
 * onCreate reloads them from the local database using the station ID kept in the arguments.
 * onCreateView then builds every view from those fields, and touching a service icon opens
 * ShowServiceDialog. onDestroy recycles the photo view again through the saved root v, so
 * onCreateView must have run before the fragment is destroyed.
 */
package com.elrilin.mgc_gas_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Locale;

public class Frg_Station extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RelativeLayout LL_GasPro;
    RelativeLayout LL_Services;
    /**
     * The station on display. It is set by newInstance or rebuilt in onCreate, and the click
     * handlers read it after the view has been built.
     */
    Stations ObjStations;
    /**
     * Language given to newInstance. onCreateView hides it behind its own local Lang read from
     * preferences, so this field only feeds the database lookup in onCreate.
     */
    String Lang = "";
    /**
     * Products are read by position: product ID n pairs with index n-1 (ID 1 with get(0), ID 6
     * with get(5)). The list order must therefore match those IDs, and a station offering product
     * 6 needs at least six entries.
     */
    ArrayList<Gas_Products> Lst_Gas_Products;
    ArrayList<Services> Lst_Services;
    private OnFragmentInteractionListener mListener;
    /**
     * Root view from onCreateView, kept so that onDestroy can find the photo view to recycle.
     */
    View v;

    public Frg_Station() {
        // Required empty public constructor
    }

    /**
     * State is handed over in fields; the station ID also goes into the arguments, so that a
     * fragment rebuilt by the system through the empty constructor loads its data again in onCreate.
     */
    public static Frg_Station newInstance(Stations obj, String lang, ArrayList<Gas_Products> lst_Gas_Products, ArrayList<Services> lst_Services) {
        Frg_Station fragment = new Frg_Station();
        fragment.ObjStations = obj;
        fragment.Lang = lang;
        fragment.Lst_Gas_Products = lst_Gas_Products;
        fragment.Lst_Services = lst_Services;
        Bundle args = new Bundle();
        args.putString("ST_ID", obj.Station_ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the saved app language before the base class is created, so resources loaded
        // afterwards use it.
        GeneralFunctions.SetAppLang(getContext());
        super.onCreate(savedInstanceState);
        // A null station means the system rebuilt the fragment through the empty constructor, so
        // the fields set by newInstance are gone and must be reloaded from the database.
        if (ObjStations == null) {
            ObjStations = new Stations();
            ObjStations.Station_ID = getArguments().getString("ST_ID");
            // Lang is still its empty default here, because only newInstance sets it.
            ArrayList<Stations> Lst_Stations = new Stations().getAllStations(getContext(), Lang);
            // Finds the full record with indexOf on a probe that carries only the ID, so the
            // lookup depends on how Stations defines equality. An ID missing from the list gives
            // index -1, and get then throws.
            ObjStations = Lst_Stations.get(Lst_Stations.indexOf(ObjStations));
            // Products and services are reloaded as well, because newInstance would have supplied
            // them too.
            Lst_Gas_Products = new Gas_Products().getAllGas_Products(getContext());
            Lst_Services = new Services().getServicesWithImages(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSharedPreferences ObjPreferences = new AppSharedPreferences(getActivity());
        // Reads the language preference into a local that hides the field. The stored value "0"
        // means "follow the device", and the device language is taken from the system resources
        // rather than the app's own, possibly overridden, configuration.
        String Lang = String.valueOf(ObjPreferences.GetPref("LANG"));
        if (Lang.equals("0")) {
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        // The chosen locale is forced onto the activity's resources before inflating, so the
        // layout and its strings resolve in that language.
        Locale myLocale = new Locale(Lang);//Set Selected Locale
        Locale.setDefault(myLocale);//set new locale as default
        Configuration config = new Configuration();//get Configuration
        config.locale = myLocale;//set config locale as selected locale
        getActivity().getResources().updateConfiguration(config, getResources().getDisplayMetrics());//Update the config
        v = inflater.inflate(R.layout.frg_station, container, false);
        TextView txv_StationName = (TextView) v.findViewById(R.id.txv_StationName);
        TextView txv_StationLocation = (TextView) v.findViewById(R.id.txv_StationLocation);
        TextView txv_Station_Tel = (TextView) v.findViewById(R.id.txv_Station_Tel);


        ImageView img_GoToLoc = (ImageView) v.findViewById(R.id.img_GoToLoc);
        // The map icon runs the fade_navigation animation as soon as it is created.
        img_GoToLoc.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_navigation));

        img_GoToLoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // If no maps app is installed, the tap opens a store page instead: Google Play for
                // Google Maps when Google services are available, otherwise the Huawei app market
                // page for its maps app.
                if (!GeneralFunctions.isMapsInstalled(getContext())) {
                    {
                        if (GeneralFunctions.isGMSAvailable(getContext())) {
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                            getContext().startActivity(appIntent);
                        } else {

                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=com.huawei.maps.app"));
                            getContext().startActivity(appIntent);

                        }

                    }

                } else {
                    // Station_GPS must be "lat,lng". For example "30.05,31.23" becomes the query
                    // geo:0,0?q=30.05,31.23, which asks the maps app to search at that point. A
                    // value without a comma, or with a non-numeric part, throws here.
                    float Latx = Float.parseFloat(ObjStations.Station_GPS.split(",")[0]);
                    float Laty = Float.parseFloat(ObjStations.Station_GPS.split(",")[1]);

                    Intent appIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + Latx + "," + Laty));
                    getActivity().startActivity(appIntent);
                }

            }
        });


        // Only the code "ar" gets the Arabic name and location; every other language gets the
        // English fields.
        if (Lang.equals("ar")) {
            txv_StationName.setText(ObjStations.StationName_Ar);
            txv_StationLocation.setText(ObjStations.StationLocation_Ar);
        } else {
            txv_StationName.setText(ObjStations.StationName_En);
            txv_StationLocation.setText(ObjStations.StationLocation_En);
        }


        if (Lang.equals("ar")) {
            // Arabic treats the product container as HorizontalFlowLayout and other languages as
            // HorizontalFlowLayout_Eng. Since the field type is RelativeLayout, both classes must
            // extend it.
            LL_GasPro = (HorizontalFlowLayout) v.findViewById(R.id.LL_GasPro);
        } else {
            LL_GasPro = (HorizontalFlowLayout_Eng) v.findViewById(R.id.LL_GasPro);
        }
        // IDs are matched with a comma on each side, so GasProduct_IDs is expected to look like
        // ",1,3,6,". Searching for ",1," then cannot hit 11 or 21, but an end ID written without
        // its surrounding comma is missed. Each match adds one row, in the fixed order 1, 2, 6, 3,
        // 4, 5.
        if (ObjStations.GasProduct_IDs.contains(",1,")) {
            // The row is inflated with a null parent, so the XML layout attributes of its root are
            // dropped and addView gives it the container's default params.
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);


            // Products 1, 2 and 6 share the gaspro_1 icon; products 3, 4 and 5 use gaspro_2,
            // gaspro_3 and g_euro.
            img_GasPro.setImageResource(R.mipmap.gaspro_1);

            if (ObjStations.GasProduct_IDs.contains(",1,")) {


                if (Lang.equals("ar")) {
                    txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(0).Gas_Desc_Ar);
                } else {
                    txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(0).Gas_Desc_En);
                }
                txv_Gas_ProductDesc.setText(txv_Gas_ProductDesc.getText());
            }

            LL_GasPro.addView(GasProductView);
        }


        if (ObjStations.GasProduct_IDs.contains(",2,")) {
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);
            img_GasPro.setImageResource(R.mipmap.gaspro_1);
            if (ObjStations.GasProduct_IDs.contains(",2,")) {
                if (Lang.equals("ar")) {
                    // The text was cleared just above, so appending leaves exactly the description
                    // from get(1).
                    txv_Gas_ProductDesc.setText(txv_Gas_ProductDesc.getText() + Lst_Gas_Products.get(1).Gas_Desc_Ar);
                } else {
                    txv_Gas_ProductDesc.setText(txv_Gas_ProductDesc.getText() + Lst_Gas_Products.get(1).Gas_Desc_En);
                }
            }
            LL_GasPro.addView(GasProductView);
        }

        if (ObjStations.GasProduct_IDs.contains(",6,")) {
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);
            img_GasPro.setImageResource(R.mipmap.gaspro_1);
            if (Lang.equals("ar")) {
                // Product ID 6 reads get(5), so this row needs at least six products in the list.
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(5).Gas_Desc_Ar);
            } else {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(5).Gas_Desc_En);
            }

            LL_GasPro.addView(GasProductView);
        }

        if (ObjStations.GasProduct_IDs.contains(",3,")) {
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);
            img_GasPro.setImageResource(R.mipmap.gaspro_2);
            if (Lang.equals("ar")) {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(2).Gas_Desc_Ar);
            } else {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(2).Gas_Desc_En);
            }
            LL_GasPro.addView(GasProductView);
        }

        if (ObjStations.GasProduct_IDs.contains(",4,")) {
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);
            img_GasPro.setImageResource(R.mipmap.gaspro_3);
            if (Lang.equals("ar")) {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(3).Gas_Desc_Ar);
            } else {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(3).Gas_Desc_En);
            }
            LL_GasPro.addView(GasProductView);
        }

        if (ObjStations.GasProduct_IDs.contains(",5,")) {
            View GasProductView = inflater.inflate(R.layout.rw_gasproduct, null);
            TextView txv_Gas_ProductDesc = (TextView) GasProductView.findViewById(R.id.txv_Gas_ProductDesc);
            txv_Gas_ProductDesc.setText("");
            ImageView img_GasPro = (ImageView) GasProductView.findViewById(R.id.img_GasPro);
            img_GasPro.setImageResource(R.mipmap.g_euro);
            if (Lang.equals("ar")) {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(4).Gas_Desc_Ar);
            } else {
                txv_Gas_ProductDesc.setText(Lst_Gas_Products.get(4).Gas_Desc_En);
            }

            LL_GasPro.addView(GasProductView);
        }

        if (Lang.equals("ar")) {
            LL_Services = (HorizontalFlowLayout) v.findViewById(R.id.LL_Services);
        } else {
            LL_Services = (HorizontalFlowLayout_Eng) v.findViewById(R.id.LL_Services);
        }
        // Services_IDs is split on commas and empty pieces are skipped. For example ",2,5," splits
        // into "", "2" and "5", which yields services 2 and 5.
        String[] ServicesIDsList = ObjStations.Services_IDs.split(",");
        for (String SerID : ServicesIDsList) {
            if (SerID.trim().equals("")) {
                continue;
            }
            View ServiceView = inflater.inflate(R.layout.rw_service, null);
            ImageView img_Service = (ImageView) ServiceView.findViewById(R.id.img_Service);
            Services ObjServices = new Services();
            ObjServices.Service_ID = SerID;
            // Uses the same probe-and-indexOf lookup as for the station. Every listed ID must
            // exist in Lst_Services, otherwise get(-1) throws.
            ObjServices = Lst_Services.get(Lst_Services.indexOf(ObjServices));
            // The tag carries the record to ShowServiceDialog, which reads the image from the
            // touched view.
            img_Service.setTag(ObjServices);
            // A service without an image is left out of the row entirely.
            if (ObjServices.Srv_Image == null) {
                continue;
            }
            img_Service.setImageBitmap(ObjServices.Srv_Image);
            LL_Services.addView(ServiceView);

            img_Service.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    int[] locationOnScreen = new int[2];
                    // Get the x, y location and store it in the location[] array
                    // location[0] = x, location[1] = y.
                    view.getLocationOnScreen(locationOnScreen);
                    // Places the dialog 50 px left of the icon and 70 dp above it, in screen
                    // coordinates that suit the dialog's top-left gravity. Returning false leaves
                    // the touch unconsumed.
                    ShowServiceDialog(getActivity(), view, locationOnScreen[0] - 50, locationOnScreen[1] - GeneralFunctions.dpToPx(70));
                    return false;
                }
            });
        }


        txv_Station_Tel.setText(ObjStations.Station_Tel);
        txv_Station_Tel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeneralFunctions.CallStation(getActivity(), ObjStations.Station_Tel);
            }
        });

        ImageView img_Station = (ImageView) v.findViewById(R.id.img_Station);
        AQuery aq = new AQuery(getContext());
        // Clears whatever AQuery held for this view before a new load starts.
        aq.recycle(img_Station);
        AQuery aq2 = new AQuery(getContext());
        // The photo URL is the configured image base plus the station ID and ".png"; for example,
        // ID 17 gives base + "17.png".
        String Img_URL = getContext().getString(R.string.image_url) + ObjStations.Station_ID + ".png";
        if (isNetworkAvailable()) {
        // Loads with both the memory and file cache turned off, so every view creation fetches the
        // image again. When offline, a local background drawable is shown instead.
        aq2.id(img_Station).image(Img_URL, false, false, 0, 0, null, -1);}
        else
        {
            img_Station.setBackground(getResources().getDrawable((R.drawable.station_background)));
        }

        return v;
    }
    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network yields false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Forwards the Uri only when an activity implementing the listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements the interface. Otherwise the
        // failed cast is ignored and mListener stays null.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Relies on v from onCreateView, and recycles the photo so AQuery releases what it loaded
        // into that view.
        ImageView img_Station = (ImageView) v.findViewById(R.id.img_Station);
        AQuery aq = new AQuery(getContext());
        aq.recycle(img_Station);
        super.onDestroy();
    }

    /**
     * Pops up a small untitled dialog showing a service image at the given screen position. The
     * window wraps its content, has a transparent background and no dimming behind it. Its
     * TOP|LEFT gravity makes x and y offsets from the top-left corner of the screen. The view
     * passed in must carry a Services tag, as set in onCreateView.
     */
    public void ShowServiceDialog(Context context, View v, int x, int y) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_service_img);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0f);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.y = y;
        wmlp.x = x;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        dialog.getWindow().setAttributes(wmlp);
        ImageView img_Service = (ImageView) dialog.findViewById(R.id.img_Service);
        Services ObjServices = (Services) v.getTag();
        img_Service.setImageBitmap(ObjServices.Srv_Image);
        dialog.show();
    }

    /**
     * Callback the host activity implements to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
