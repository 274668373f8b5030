/*
 * Runs a recurring background check that turns server messages and a saved oil-change date into
 * system notifications. A boot broadcast schedules an inexact repeating wake-up alarm that
 * re-broadcasts to this same receiver, and every broadcast, boot or alarm, then calls getData.
 * getData uses the static isWorking flag so only one fetch is pending at a time: GetOnlineData
 * downloads and stores notifications and posts the unseen ones, clearing the flag in its async
 * callback, while CheckOilChangeTime runs at once and posts a one-time reminder after the saved
 * date. Language and on/off switches come from AppSharedPreferences.
 */
package com.elrilin.mgc_gas_app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Rec_BootReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every instance in the process; it is set in getData and cleared
     * only in the GetOnlineData callback, so new broadcasts return early while a fetch is pending.
     */
    public static boolean isWorking = false;
    /**
     * Repeat period in milliseconds: 300000 ms is 5 minutes. Because the alarm is inexact, the
     * system may shift deliveries.
     */
    public static final int TIMER_INTERVAL = 300000;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private static final String MANASEER_CHANEL_ID = "com.elrilin.mgc_gas_app.MANASEER_CHANNEL";
    private static final String APP_PACKAGE = "com.elrilin.mgc_gas_app";


    @Override
    public void onReceive(Context context, Intent intent) {

        // The alarm intent carries no action, so alarm broadcasts skip this branch and only run
        // getData; only a boot broadcast schedules the alarm.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, Rec_BootReceiver.class);

            // Android S and later require a mutability flag, hence FLAG_IMMUTABLE. An equal intent
            // with request code 0 gives a matching PendingIntent, so scheduling a second time
            // replaces the alarm rather than adding one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            }

            // The alarm is only scheduled on API 23 and later; older versions get just the single
            // getData call below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startAlarm();
            }
        }
        getData(context);
    }


    //call this to start timer
    private void startAlarm(){
        // A trigger time of 0 is already past, so the first alarm fires as soon as the system
        // allows; RTC_WAKEUP wakes the device for each delivery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, TIMER_INTERVAL,pendingIntent);
    }


    /**
     * The flag is set before the async request is queued, so an overlapping broadcast returns here
     * and also skips CheckOilChangeTime until the callback clears the flag.
     */
    public void getData(final Context context) {
        if(isWorking)
            return;
        isWorking = true;

        GetOnlineData(context);
        CheckOilChangeTime(context);
    }

    /**
     * LANG "0" means follow the device language; Arabic text is used only when the result is "ar",
     * and anything else shows English. The response is parsed by GsonTransformer into the
     * notifications wrapper class.
     */
    public void GetOnlineData(final Context ctx) {
        AppSharedPreferences SavedPref = new AppSharedPreferences(ctx);
        String lang = String.valueOf(SavedPref.GetPref("LANG"));
        if (lang.equals("0"))
            lang=Locale.getDefault().getLanguage();

        final String finalLang = lang;
        String url = ctx.getResources().getString(R.string.json_url)+"op=3";

        AQuery ajax = new AQuery(ctx);
        ajax.transformer(new GsonTransformer());

        ajax.ajax(url, Notifications.GsonDataMaster_Notifications.class, new AjaxCallback<Notifications.GsonDataMaster_Notifications>() {
            @Override
            public void callback(String url, Notifications.GsonDataMaster_Notifications json, AjaxStatus status) {
                // Any status other than 200 skips to clearing isWorking, so the request is retried
                // on the next alarm.
                if (status.getCode()==200) {
                    ArrayList<Notifications> LstServerNotifications = json.Data.LstNotifications;
                    // Server items are stored first and then the whole stored list is read back,
                    // so items saved earlier but never posted are considered too.
                    new Notifications().AddToDB_Batch(ctx,LstServerNotifications);

                    ArrayList<Notifications> LstNotifications = new Notifications().getAllNotifications(ctx);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    android.app.NotificationChannel channel = null;
                    AppSharedPreferences SavedPref = new AppSharedPreferences(ctx);
                    String NotificationActive = String.valueOf(SavedPref.GetPref("NOTIFIACTIVE"));
                    // With notifications switched off the data is still saved. The flag is cleared
                    // before returning, because otherwise later broadcasts would never fetch
                    // again.
                    if (NotificationActive.equals("0")) {
                        isWorking = false;
                        return;
                    }
                    for (Notifications CurNotify:LstNotifications) {
                        if(CurNotify.IsNotified!=1 && CurNotify.IsRead!=1) {
                            // Body text is cut to at most 100 characters
                            int ToIndexAr = 100;
                            // For example, a 250-character body gives 100 and a 40-character body
                            // gives 40, so substring stays in range.
                            if (CurNotify.N_BodyAr.length() <= 100)
                                ToIndexAr = CurNotify.N_BodyAr.length();
                            int ToIndexEn = 100;
                            if (CurNotify.N_BodyEn.length() <= 100)
                                ToIndexEn = CurNotify.N_BodyEn.length();
                            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(ctx, MANASEER_CHANEL_ID)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setAutoCancel(true);

                            if (finalLang.equals("ar")) {
                                mNotifyBuilder.setContentTitle(CurNotify.N_TitleAr);
                                mNotifyBuilder.setContentText(CurNotify.N_BodyAr.substring(0, ToIndexAr));
                            } else{
                                mNotifyBuilder.setContentTitle(CurNotify.N_TitleEn);
                                mNotifyBuilder.setContentText(CurNotify.N_BodyEn.substring(0, ToIndexEn));
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = MANASEER_CHANEL_ID;
                                String channelName = "Channel human readable title";
                                int importance = NotificationManager.IMPORTANCE_HIGH;

                                channel = new NotificationChannel(channelId, channelName, importance);
                            }
                            mNotifyBuilder.setSound(defaultSoundUri);

                            //Create Notification Intent--------
                            Intent ResultIntent = new Intent(ctx, NotificationsPagerActivity.class);
                            ResultIntent.putExtra("N_ID",CurNotify.N_ID);
                            ResultIntent.putExtra("OpenMain",true);
                            ResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
                            stackBuilder.addParentStack(SplashActivity.class);
                            stackBuilder.addNextIntent(ResultIntent);
                            // N_ID must parse as an integer. It serves as both request code and
                            // notification ID, so each message gets its own PendingIntent and
                            // reposting an ID replaces the old notification.
                            PendingIntent ResultPendingIntent = PendingIntent.getActivity(ctx, Integer.parseInt(CurNotify.N_ID), ResultIntent, PendingIntent.FLAG_ONE_SHOT);
                            mNotifyBuilder.setContentIntent(ResultPendingIntent);
                            NotificationManager NM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NM.createNotificationChannel(channel);
                            }

                            NM.notify(Integer.parseInt(CurNotify.N_ID), mNotifyBuilder.build());
                            // Saving IsNotified is what keeps later runs from posting this message
                            // again.
                            CurNotify.IsNotified = 1;
                            CurNotify.UpdateIsNotified(ctx);
                        }
                    }
                }

                isWorking = false;

            }
        });
    }

    public void CheckOilChangeTime(Context ctx) {

        String strTitle;
        String strMsg;
        String OilChangeDate ;
        String OilChangeActive ;

        AppSharedPreferences SavedPref = new AppSharedPreferences(ctx);
        String lang = String.valueOf(SavedPref.GetPref("LANG"));
        if(lang.equals("0"))
            lang=Locale.getDefault().getLanguage();

        OilChangeActive = String.valueOf(SavedPref.GetPref("OIL_CHANGE_ACTIVE"));
        OilChangeDate = String.valueOf(SavedPref.GetPref("OIL_CHANGE_DATE"));

        // In both preferences "0" means off or no date saved.
        if(OilChangeActive.equals("0") || OilChangeDate.equals("0"))
            return;

        // The date is stored as day-month-year separated by dashes. Only those fields are set, so
        // the time of day stays the current time and the difference below counts whole days.
        Calendar  LastDate = Calendar.getInstance();
        LastDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(OilChangeDate.split("-")[0]));
        LastDate.set(Calendar.MONTH, Integer.parseInt(OilChangeDate.split("-")[1]));
        LastDate.set(Calendar.YEAR, Integer.parseInt(OilChangeDate.split("-")[2]));

        Calendar  Today = Calendar.getInstance();
        // Whole days elapsed, rounded down; 36 hours gives 1 and a future date gives a negative
        // value.
        long DaysDiff =   Math.floorDiv(Today.getTimeInMillis() - LastDate.getTimeInMillis(), 24*60*60*1000);

        // Returns while the date is still ahead or the hour is 6 or less, so the reminder appears
        // only from 07:00 onward; later alarm runs retry.
        if(DaysDiff<0 || Today.getTime().getHours()<=6)
            return;


        //Notification Builder
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(ctx, MANASEER_CHANEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        android.app.NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = MANASEER_CHANEL_ID;
            String channelName = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            channel = new NotificationChannel(channelId, channelName, importance);
        }

        strTitle =  GeneralFunctions.getStringInDefaultLocale(ctx,R.string.msg_oil_change_1,lang);
        strMsg =    GeneralFunctions.getStringInDefaultLocale(ctx,R.string.msg_oil_change_2,lang);

        mNotifyBuilder.setContentTitle(strTitle);
        mNotifyBuilder.setContentText(strMsg);
        mNotifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        //Create Notification Intent--------
        Intent ResultIntent = new Intent(ctx, OilChangeNotifiActivity.class);
        ResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(ResultIntent);
        PendingIntent ResultPendingIntent = PendingIntent.getActivity(ctx, 0, ResultIntent, PendingIntent.FLAG_ONE_SHOT);
        mNotifyBuilder.setContentIntent(ResultPendingIntent);

        NotificationManager NM = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NM.createNotificationChannel(channel);
        }

        NM.notify(0, mNotifyBuilder.build());
        // Clearing the date makes later runs return at the check above, so the reminder fires once
        // until a new date is saved.
        SavedPref.SetPref("OIL_CHANGE_DATE","0");

    }

}
