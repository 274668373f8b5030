/*
 * A background service that every two minutes checks whether an oil-change reminder is due and
 * pulls notifications from the server, posting each new one as a system notification. onCreate
 * starts a static Timer whose task runs CheckOilChangeTime and then GetOnlineData. The static
 * IsWorking flag blocks overlapping runs and is cleared in the request's callback.
 * CheckOilChangeTime also fills Lang, which the callback later reads to pick Arabic or English
 * text, so that order must be kept. Both kinds of notification use the channel MANASEER_CHANEL_ID
 * and open their screens through one-shot PendingIntents.
 */
package com.elrilin.mgc_gas_app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Srv_Notifications extends Service {
    /**
     * Raised at the start of a run and cleared when the notifications request ends, so timer runs
     * that arrive while a request is pending are skipped.
     */
    public static boolean IsWorking;
    /**
     * Static, so one timer is shared by every instance of the service; startService cancels the
     * old timer before scheduling a new one.
     */
    public static Timer timer;
    private Context ctx;
    /**
     * Language code set by CheckOilChangeTime on each run; "ar" selects the Arabic texts in
     * GetOnlineData.
     */
    String Lang="";

    private class mainTask extends TimerTask {
        public void run() {
            if (IsWorking) return;
            IsWorking = true;
            //---------------- set lang ------------------
            GeneralFunctions.SetAppLang(getApplicationContext());
            //---------------- set lang ------------------

            //========================================= 1 ====================================================
            CheckOilChangeTime();
            // Must follow CheckOilChangeTime, which sets Lang. The request is asynchronous, so
            // this run ends before the callback clears IsWorking.
            GetOnlineData();
            //================================================================================================
        }
    }

    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service; it is only started.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        ctx = this;
        startService();
    }

    private void startService() {
        // Resetting the static flag here keeps a run left open by an earlier instance from
        // blocking the new timer.
        IsWorking = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timer == null) {
            timer = new Timer();
            // First run immediately, then every interval ms (120000, two minutes); the field
            // initializer sets interval before onCreate runs.
            timer.scheduleAtFixedRate(new mainTask(), 0, interval);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the shared timer so runs do not continue after the service is destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = null;
    }

    int interval = 120000;

    //----------------------------------------------------- Get online data ---------------------------------------------
    public void GetOnlineData() {
        String URL = getResources().getString(R.string.json_url) + "op=3";
        AQuery ObjAQuery = new AQuery(this);
        ObjAQuery.transformer(new GsonTransformer());

        AjaxCallback<Notifications.GsonDataMaster_Notifications> NotifiicationsAjaxCallback = new AjaxCallback<Notifications.GsonDataMaster_Notifications>() {
            @Override
            public void callback(String url, Notifications.GsonDataMaster_Notifications GsonDataMaster_Notifications, AjaxStatus status) {
                // On any status other than 200 nothing is stored or shown, and only IsWorking is
                // reset.
                if (status.getCode() == 200) {
                    ArrayList<Notifications> NotificationsList = GsonDataMaster_Notifications.Data.LstNotifications;

                    // Update notification
                    Notifications ObjNotifications = new Notifications();
                    // New items are saved first and the full list is then read back from the
                    // database, so items stored in earlier runs but not yet shown are also
                    // considered.
                    ObjNotifications.AddToDB_Batch(getApplicationContext(), NotificationsList);


                    // ------------ show notifications if exists --------------------------
                    NotificationsList = new Notifications().getAllNotifications(getApplicationContext());

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder builder;

                    // check if user block notification from setting screen
                    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(getApplicationContext());
                    String NOTIFIACTIVE = String.valueOf(ObjAppSharedPreferences.GetPref("NOTIFIACTIVE"));

                    // When notifications are switched off, the fetched items are still saved and
                    // only posting is skipped; IsWorking must be reset before this early return.
                    if (NOTIFIACTIVE.equals("0")) {
                        IsWorking = false;
                        return;
                    }

                    // Only items with neither IsNotified nor IsRead set to 1 are posted, and each
                    // is marked notified afterwards, so it appears once.
                    for (Notifications tmpObjNotifications : NotificationsList) {
                        // if msg not notified
                        if (tmpObjNotifications.IsNotified == 1 || tmpObjNotifications.IsRead == 1)
                            continue;

                        // The Arabic text is cut to at most 100 characters: a 250-character body
                        // gives its first 100, and a 40-character body stays whole. The English
                        // branch does the same with Math.min.
                        int max_notify_len = 100;
                        if(tmpObjNotifications.N_BodyAr.length() <= max_notify_len)
                            max_notify_len = tmpObjNotifications.N_BodyAr.length();

                        builder = new NotificationCompat.Builder(getApplicationContext(), MANASEER_CHANEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setAutoCancel(true);
                        if(Lang.equals("ar"))
                        {
                            builder.setContentTitle(tmpObjNotifications.N_TitleAr);
                            builder.setContentText(tmpObjNotifications.N_BodyAr.substring(0, max_notify_len));
                        }
                        else
                        {
                            builder.setContentTitle(tmpObjNotifications.N_TitleEn);
                            builder.setContentText(tmpObjNotifications.N_BodyEn.substring(0, Math.min(tmpObjNotifications.N_BodyEn.length(), 100)));
                        }

                        NotificationChannel notificationChannel = null;
                        // Channels exist only from API 26; creating one with an id that already
                        // exists does not replace the existing channel.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            notificationChannel = new NotificationChannel(MANASEER_CHANEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                        }

                        builder.setSound(alarmSound);

                        Intent resultIntent = new Intent(getApplicationContext(), NotificationsPagerActivity.class);
                        resultIntent.putExtra("N_ID", tmpObjNotifications.N_ID);
                        resultIntent.putExtra("OpenMain", true);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                        stackBuilder.addParentStack(SplashActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                        // N_ID must parse as an int. It serves as both the request code and the
                        // notification id, so each item gets its own PendingIntent, and a repeated
                        // id replaces the earlier notification.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(tmpObjNotifications.N_ID), resultIntent, PendingIntent.FLAG_ONE_SHOT);
                        builder.setContentIntent(resultPendingIntent);

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                            mNotificationManager.createNotificationChannel(notificationChannel);
                        mNotificationManager.notify(Integer.parseInt(tmpObjNotifications.N_ID), builder.build());

                        // set as notified
                        tmpObjNotifications.IsNotified = 1;
                        // Persisting the flag keeps later runs from posting the same item again.
                        tmpObjNotifications.UpdateIsNotified(getApplicationContext());
                    }
                }

                // Reached after every request, successful or not, except the early return above,
                // which resets the flag itself.
                IsWorking = false;
            }
        };
        ObjAQuery.ajax(URL, Notifications.GsonDataMaster_Notifications.class, NotifiicationsAjaxCallback);
    }

    /**
     * One channel id for both the server notifications and the oil-change reminder.
     */
    private static final String MANASEER_CHANEL_ID = "com.elrilin.mgc_gas_app.MANASEER_CHANNEL";

    public void CheckOilChangeTime() {
        AppSharedPreferences pref = new AppSharedPreferences(getApplicationContext());
        Lang = "";
        Lang = String.valueOf(pref.GetPref("LANG"));
        // A LANG of "0" falls back to the default locale's language.
        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
        }

        String OIL_CHANGE_ACTIVE = String.valueOf(pref.GetPref("OIL_CHANGE_ACTIVE"));
        String OIL_CHANGE_DATE = String.valueOf(pref.GetPref("OIL_CHANGE_DATE"));

        // Nothing is due while reminders are off or no date is stored; the date is reset to "0"
        // once the reminder is shown, so it fires once per stored date.
        if (OIL_CHANGE_ACTIVE.equals("0") || OIL_CHANGE_DATE.equals("0"))
            return;

        // check if oil date
        Calendar OIL_CHANGE_DateCalendar = Calendar.getInstance();
        // OIL_CHANGE_DATE is read as three dash-separated numbers in day, month, year order. The
        // calendar keeps the current time of day, so the difference below is whole days plus a few
        // milliseconds.
        OIL_CHANGE_DateCalendar.set(Calendar.DATE, Integer.parseInt(OIL_CHANGE_DATE.split("-")[0]));
        OIL_CHANGE_DateCalendar.set(Calendar.MONTH, Integer.parseInt(OIL_CHANGE_DATE.split("-")[1]));
        OIL_CHANGE_DateCalendar.set(Calendar.YEAR, Integer.parseInt(OIL_CHANGE_DATE.split("-")[2]));

        Calendar CurrentDateCalendar = Calendar.getInstance();
        Date CurrentDate = CurrentDateCalendar.getTime();

        // Example: with the date set to yesterday, the difference is 86,400,000 ms plus a few,
        // giving dayCount 1. The same day gives 0 and still notifies; tomorrow gives -1 and
        // returns.
        long difference = CurrentDateCalendar.getTimeInMillis() - OIL_CHANGE_DateCalendar.getTimeInMillis();
        // Whole days rounded down, so the due date gives 0 and a future date a negative value.
        long dayCount = Math.floorDiv(difference, 24 * 60 * 60 * 1000);

        if (dayCount < 0) return;

        // check if time from oil
        if(CurrentDate.getHours() > 6) {
            // The enclosing check lets the reminder through only from local hour 7 onward: at
            // 06:59 getHours gives 6 and a later run tries again, while at 07:00 it gives 7.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), MANASEER_CHANEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);

            NotificationChannel notificationChannel = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(MANASEER_CHANEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH); }

            // Both texts are looked up in Lang rather than in the service's current locale.
            builder.setContentTitle(GeneralFunctions.getStringInDefaultLocale(getApplicationContext(), R.string.msg_oil_change_1, Lang));
            builder.setContentText(GeneralFunctions.getStringInDefaultLocale(getApplicationContext(), R.string.msg_oil_change_2, Lang));
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            Intent resultIntent = new Intent(getApplicationContext(), OilChangeNotifiActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(notificationChannel); }
            // The notification id is fixed at 0, so a new reminder replaces one still on screen.
            mNotificationManager.notify(0 /* ID of notification */, builder.build());

            // Delete OIL_CHANGE_DATE
            pref.SetPref("OIL_CHANGE_DATE", "0");
        }
    }
}
