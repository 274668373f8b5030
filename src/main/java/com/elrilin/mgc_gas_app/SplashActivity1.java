/*
 * A launch screen that applies the saved or system language, fades in the logo and, after a delay,
 * opens NavigationDrawerActivity; it loads no data and asks for no permissions. A Timer runs the
 * hand-off task, which stops the timer on its first run that finds IS_BUSY clear.
 */
package com.elrilin.mgc_gas_app;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity1 extends AppCompatActivity {
    String ServicesImagesVersion = "0",ServicesImagesVersion_Local="0";
    Timer ObjTimer;
    public static boolean IS_BUSY;
    String EFill_URL, CallCenterNO;
    boolean haveErr = false;
    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);

    //-------------------------------------------------------------- OnCreate -----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---------------- set lang ------------------
        AppSharedPreferences pref = new AppSharedPreferences(this);
        String lang_code = String.valueOf(pref.GetPref("LANG"));

        // A stored LANG of "0" falls back to the device language, read from the single locale
        // field.
        if (lang_code.equals("0"))
            lang_code = Resources.getSystem().getConfiguration().locale.getLanguage();

        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        //---------------- set lang ------------------

        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash_normal);
        ServicesImagesVersion_Local = String.valueOf(pref.GetPref("SERVICESIMAGESVERSION"));
        //---------------- set lang ------------------
        GeneralFunctions.SetAppLang(getApplicationContext());
        //---------------- set lang ------------------

        ImageView imageView = findViewById(R.id.imageView);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        imageView.startAnimation(animation);

        TimerTask AppLogoTimerTask = new TimerTask() {
            @Override
            public void run() {
                // IS_BUSY is only read in this class; while it is true, the run returns and the
                // timer tries again 8 s later.
                if (IS_BUSY)
                    return;
                // Cancelling and nulling the timer first keeps the next screen from being opened
                // twice.
                if (ObjTimer != null) {
                    ObjTimer.cancel();
                    ObjTimer.purge();
                    ObjTimer = null;
                }

                RestartService();

                Intent intent = new Intent(SplashActivity1.this, NavigationDrawerActivity.class);
                startActivity(intent);
                finish();
            }
        };
        ObjTimer = new Timer();
        // First run after 4000 ms, then every 8000 ms; with IS_BUSY clear, the screen moves on at
        // 4 s.
        ObjTimer.scheduleAtFixedRate(AppLogoTimerTask, 4000, 8000);
    }

    @Override
    protected void onDestroy() {
        // Stops pending runs if the activity is destroyed before the hand-off.
        if (ObjTimer != null)
            ObjTimer.cancel();
        super.onDestroy();
    }

    //------------------------------------------------------- Start Service ---------------------------------------------------
    void RestartService() {
    }
}
