/*
 * Shows the launch screen while it applies the saved or system language, loads the app's master
 * data and asks for location access, then opens NavigationDrawerActivity. GetAppData raises the
 * static IS_BUSY flag and fills the local database from the server. It then hands off to
 * DownloadServicesImages, whose onPostExecute clears the flag; a failed request clears it at once.
 * A Timer polls the flag every four seconds. Once the flag is clear, the timer stops itself,
 * schedules the repeating Rec_BootReceiver alarm, creates the notification channel and moves on if
 * location access was granted. The one-element permessionsIsGranted array and a null ObjTimer let
 * onRequestPermissionsResult finish the hand-off when the answer comes after the data.
 */
package com.elrilin.mgc_gas_app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    /**
     * Image version reported by the server and the one last stored in preferences;
     * DownloadServicesImages compares the two to decide whether to fetch the service images again.
     */
    String ServicesImagesVersion = "0",ServicesImagesVersion_Local="0";
    String EFill_URL, CallCenterNO;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    /**
     * The timer task sets this to null when it stops, and onRequestPermissionsResult reads that
     * null as a sign that loading has finished.
     */
    Timer ObjTimer;
    /**
     * Raised by GetAppData and cleared when the request fails or the image download ends; the
     * timer task does nothing while it is true.
     */
    public static boolean IS_BUSY;
    /**
     * Set when any image fails to download or decode, which keeps the new image version from being
     * saved.
     */
    boolean haveErr = false;
    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);

    //-------------------------------------------------------------- OnCreate -----------------------------------------------------------------
    final boolean[] permessionsIsGranted = {false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---------------- set lang ------------------
        AppSharedPreferences pref = new AppSharedPreferences(this);
        // A stored LANG of "0" means no language was chosen, so the device's primary language is
        // used instead.
        String lang_code = String.valueOf(pref.GetPref("LANG"));

        if (lang_code.equals("0")) {
            // From API 24 the configuration holds a list of locales and its first entry is used;
            // older releases expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang_code = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                lang_code = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }

        // Setting the default Locale and updating the resources' configuration makes later string
        // lookups, including those for the layout inflated below, use the chosen language.
        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        //---------------- set lang ------------------

        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash_normal);
        // Read before the data request so that DownloadServicesImages can compare it with the
        // server's version.
        ServicesImagesVersion_Local = String.valueOf(pref.GetPref("SERVICESIMAGESVERSION"));
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm broadcasts to Rec_BootReceiver with the same intent and request code 0 on each
        // launch, so startAlarm replaces the earlier alarm instead of adding a second one.
        Intent intent = new Intent(this, Rec_BootReceiver.class);
        // From API 31 a PendingIntent must declare whether it is mutable, so FLAG_IMMUTABLE is
        // used there and no flag on older releases (a one-shot one would end the repeating alarm).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        //---------------- set lang ------------------
        GeneralFunctions.SetAppLang(getApplicationContext());
        //---------------- set lang ------------------

        ImageView imageView = findViewById(R.id.imageView);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        imageView.startAnimation(animation);
        // GetAppData raises IS_BUSY synchronously, before the timer is scheduled, so the timer's
        // first run at time 0 finds the flag set and returns.
        GetAppData();
        // Asks for location access if it is missing; the answer arrives later in
        // onRequestPermissionsResult, so this value is false whenever a request is shown.
        permessionsIsGranted[0] = checkPersmissions();
        TimerTask AppLogoTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (IS_BUSY)
                    return;
                // The timer is cancelled and nulled before the work below so that the hand-off
                // runs once; the null also tells onRequestPermissionsResult that loading is over.
                if (ObjTimer != null) {
                    ObjTimer.cancel();
                    ObjTimer.purge();
                    ObjTimer = null;
                }
                startAlarm();

                // chanell to show notification in android 8 and hight
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Notification channels exist only from API 26, so the channel is created only
                    // there.
                    String id = getString(R.string.default_notification_channel_id);
                    String name = getString(R.string.default_notification_channel_name);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NotificationManager.class);
                    mNotificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
                }

                // This reads the flag once, when the timer stops. If permission is granted later,
                // onRequestPermissionsResult moves on.
                if (permessionsIsGranted[0]) {
                    Intent intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                    intent.putExtra("permessionsIsGranted", permessionsIsGranted[0]);
                    startActivity(intent);
                    finish();
                }
            }
        };
        ObjTimer = new Timer();
        // First run immediately, then every 4000 ms. For example, if data and images take 9 s, the
        // runs at 0, 4 and 8 s return and the run at 12 s moves on.
        ObjTimer.scheduleAtFixedRate(AppLogoTimerTask, 0, 4000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the task from firing after the activity is gone, for example when
        // it is closed while still loading.
        if (ObjTimer != null)
            ObjTimer.cancel();
        super.onDestroy();
    }

    /**
     * Both fine and coarse location must be held; if either is missing, both are requested under
     * request code 1 and false is returned.
     */
    private boolean checkPersmissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            permessionsIsGranted[0] = false;
        } else {
            permessionsIsGranted[0] = true;
        }
        return permessionsIsGranted[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only the first result, fine location, is checked. An empty result array, as when
                // the request is interrupted, counts as a refusal and shows the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permessionsIsGranted[0] = true;
                    // The timer has already stopped once the data is loaded, so move on from here.
                    if (ObjTimer == null) {
                        Intent intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                        intent.putExtra("permessionsIsGranted", true);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A refusal shows the dialog at once, even while data is still loading.
                    showPermissionsAlertToUser();
                }
                break;
            }
        }
    }

    // Method to start alarm
    private void startAlarm() {
        // A trigger time of 0 lies in the past, so the first broadcast fires promptly and then
        // repeats about every Rec_BootReceiver.TIMER_INTERVAL ms; RTC_WAKEUP wakes the device for
        // it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, Rec_BootReceiver.TIMER_INTERVAL, pendingIntent);
    }

    // Method to cancel alarm
    private void cancelAlarm() {
        // Removes the alarm registered with the same PendingIntent, which ends the repeating
        // broadcasts to Rec_BootReceiver.
        alarmManager.cancel(pendingIntent);
        Toast.makeText(getApplicationContext(), "Alarm Cancelled", Toast.LENGTH_LONG).show();
    }

    //-------------------------------------------------------- Get App Data -----------------------------------------------
    public void GetAppData() {
        // Raised before the request so the splash timer waits. It is cleared in the failure branch
        // or, on success, by DownloadServicesImages.onPostExecute.
        IS_BUSY = true;
        String URL = getResources().getString(R.string.json_url) + "op=1";
        AQuery ObjAQuery = new AQuery(this);
        // GsonTransformer lets AQuery turn the JSON reply into the GsonDataMaster_AppData object
        // passed to the callback.
        ObjAQuery.transformer(new GsonTransformer());

        AjaxCallback<GsonDataMaster_AppData> AppDataAjaxCallback = new AjaxCallback<GsonDataMaster_AppData>() {
            @Override
            public void callback(String url, GsonDataMaster_AppData GsonDataMaster_AppData, AjaxStatus status) {
                // Only status 200 refreshes the data; any other status, including a network error,
                // leaves the stored tables as they were.
                if (status.getCode() == 200) {
                    DatabaseHandler ObjDatabaseHandler = DatabaseHandler.getInstance(getApplicationContext());
                    // The server-fed tables (products, stations, services) are cleared before the new lists are inserted, so
                    // the stored data always matches this response.
                    ObjDatabaseHandler.ClearDB();

                    // Create ( Gas_Products , Stations ) Table
                    Gas_Products ObjGas_Products = new Gas_Products();
                    ObjGas_Products.AddToDB_Batch(getApplicationContext(), GsonDataMaster_AppData.Data.LstGas_Products);

                    Stations ObjStations = new Stations();
                    ObjStations.AddToDB_Batch(getApplicationContext(), GsonDataMaster_AppData.Data.LstStations);

                    Services ObjServices = new Services();
                    ObjServices.AddToDB_Batch(getApplicationContext(), GsonDataMaster_AppData.Data.LstServices);

                    // ---- get efill url -----------------
                    ServicesImagesVersion = GsonDataMaster_AppData.Data.ServicesImagesVersion;
                    // These two values are written to preferences below, so they outlive this
                    // activity.
                    EFill_URL = GsonDataMaster_AppData.Data.EFill_URL;
                    CallCenterNO = GsonDataMaster_AppData.Data.CallCenterNO;
                    // ---- get efill url -----------------

                    // Save efill url
                    ObjAppSharedPreferences.SetPref("EFill_URL", EFill_URL);
                    ObjAppSharedPreferences.SetPref("CallCenterNO", CallCenterNO);

                   // The image download runs after the services are inserted because it walks the
                   // stored services; IS_BUSY stays set until it ends.
                   DownloadServicesImages ObjDownloadServicesImages = new DownloadServicesImages();
                  ObjDownloadServicesImages.execute();
                } else {
                    // The toast adds the error text only when AQuery reports one.
                    Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_cnn) + (status.getError() != null ? "\nError: " + status.getError() : ""), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Log.e(getApplicationContext().getClass().getSimpleName(), (status.getError() != null ? "\nError: " + status.getError() : "").toString());

                    // Clearing the flag lets the timer move on to the next screen even though no
                    // new data was loaded.
                    IS_BUSY = false;
                }
            }
        };
        // The request runs asynchronously: GetAppData returns at once and the callback does the
        // work.
        ObjAQuery.ajax(URL, GsonDataMaster_AppData.class, AppDataAjaxCallback);
    }

    //------------------------------------------------ DownloadServicesImages ------------------------------------------------
    private class DownloadServicesImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. When the server's image version differs from the stored one,
         * it fetches each stored service's PNG from image_url_services plus the service ID and
         * saves it through GeneralFunctions.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // images already up to date
            if (ServicesImagesVersion_Local.equals(ServicesImagesVersion)) {
                return null;
            }

            Services ObjServices = new Services();
            for (Services tmpObjServices : ObjServices.getAllServices(getApplicationContext())){
                if(tmpObjServices.Service_ID.equals("0"))
                    continue;

                try {
                    URL url = new URL(getString(R.string.image_url_services) + tmpObjServices.Service_ID + ".png");
                    // decodeStream returns null when the bytes cannot be decoded, and that case is
                    // counted as a failure below.
                    InputStream in = (InputStream) url.getContent();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    if (bitmap != null) {
                        GeneralFunctions.SaveServiceImageToSdCard(getApplicationContext(),bitmap, tmpObjServices.Service_ID + ".png"); // save image to sdcard
                        // recycle frees the pixel memory right after saving, since the loop may
                        // decode many images in turn.
                        bitmap.recycle();
                    } else {
                        haveErr = true;
                    }
                } catch (Exception e) {
                    // A failed image does not stop the loop; the remaining images are still tried,
                    // but the version is not saved.
                    haveErr = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            // Runs on the main thread after the loop or after the early return, and releases the
            // splash timer.
            IS_BUSY = false;
            // Example: stored version 3, server version 4. If one image fails, the stored value
            // stays 3, so the next launch compares 3 with 4 and downloads all the images again.
            if(!haveErr)// set last data
                ObjAppSharedPreferences.SetPref("SERVICESIMAGESVERSION", ServicesImagesVersion);
        }
    } //-------------------------------------------------

    /**
     * Explains that location access was refused and offers either the app's system settings page
     * or continuing without it; every text is a span in the font from GeneralFunctions.GetFont.
     */
    private void showPermissionsAlertToUser() {
        AlertDialog.Builder ObjAlertDialog = new AlertDialog.Builder(this);

        Typeface font = GeneralFunctions.GetFont(getApplicationContext(), false);

        SpannableStringBuilder AppNameSS = new SpannableStringBuilder(getApplicationContext().getString(R.string.app_name));
        AppNameSS.setSpan(new CustomTypefaceSpan("", font), 0, getApplicationContext().getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ObjAlertDialog.setTitle(AppNameSS);

        SpannableStringBuilder LocationServicesSS = new SpannableStringBuilder(getApplicationContext().getString(R.string.permission_message));
        LocationServicesSS.setSpan(new CustomTypefaceSpan("", font), 0, getApplicationContext().getString(R.string.permission_message).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder GoToSettingsSS = new SpannableStringBuilder(getApplicationContext().getString(R.string.settings));
        GoToSettingsSS.setSpan(new CustomTypefaceSpan("", font), 0, getApplicationContext().getString(R.string.settings).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder CancelSS = new SpannableStringBuilder(getApplicationContext().getString(R.string.cancel));
        CancelSS.setSpan(new CustomTypefaceSpan("", font), 0, getApplicationContext().getString(R.string.cancel).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ObjAlertDialog.setMessage(LocationServicesSS);
        ObjAlertDialog.setPositiveButton(GoToSettingsSS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this package's details page in system settings and closes the splash
                // screen without opening the main screen.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                dialog.cancel();
                finish();
            }
        }).setNegativeButton(CancelSS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // next screen
                Intent intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                // The flag is false on this path, so the next screen is told that location access
                // is missing.
                intent.putExtra("permessionsIsGranted", permessionsIsGranted[0]);
                startActivity(intent);

                dialog.cancel();
                finish();
            }
        });

        final AlertDialog alert = ObjAlertDialog.show();
        // Made non-cancelable after show so that back and outside taps cannot dismiss it without a
        // choice.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.getWindow().setBackgroundDrawableResource(R.drawable.oval_orange);
    }
}
