/*
 * Static helpers shared across the app's screens. They apply the chosen language and layout
 * direction, build font-styled dialogs, run the oil-change reminder form, store downloaded images,
 * and answer small checks on passwords and map apps. Several methods read the "LANG" preference,
 * where "0" means follow the system language, so SetAppLang, SetScreenDir and GetFont settle on
 * the same language. The dialogs and the reminder form read and write AppSharedPreferences keys
 * such as OIL_CHANGE_ACTIVE, NEXT_ODOMETER and CallCenterNO, so values saved by one call are what
 * the next call shows.
 */
package com.elrilin.mgc_gas_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elrilin.mgc_gas_app.absher.GiftActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralFunctions {

    /**
     * Resolves the language as GetFont and SetScreenDir do. It then replaces both the process-wide
     * default Locale and this context's resource configuration, so later getString calls on these
     * resources return that language's strings. The new Configuration carries only the locale when
     * it is applied.
     */
    public static void SetAppLang(Context context) {
        AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
        String lang= String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        if(lang.equals("0"))
            lang= Resources.getSystem().getConfiguration().locale.getLanguage();

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
    /**
     * Sets the decor view to right-to-left only for "ar" and to left-to-right for any other
     * language. Below API 17 nothing changes, because the layout-direction call is guarded by the
     * version check. Any exception is swallowed, so the caller always continues.
     */
    public static void SetScreenDir(Activity context)
    {try {
        AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(context);

        String lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        if (lang.equals("0"))
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();

        if (lang.equals("ar"))
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else
            {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                    context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }catch (Exception e){}
    }

    /**
     * Starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP, so when it is already in the task the
     * activities above it are finished, and passes EXIT=true as an extra.
     */
    public static void RestartApp(Context context) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        context.startActivity(intent);

    }
/**
 * Shows a one-button alert whose title, message and OK label each carry a CustomTypefaceSpan over
 * their full length, so all three use the GetFont regular face. The OK listener is empty because
 * AlertDialog buttons dismiss the dialog by themselves.
 */
public static void ShowAlert(Context context,String strMsg)
{
    Typeface font = GeneralFunctions.GetFont(context,false);

    //Header on Alert
    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(context.getString(R.string.app_name));
    spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, context.getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    //Message on Alert
    SpannableStringBuilder spannableMessage = new SpannableStringBuilder(strMsg);
    spannableMessage.setSpan(new CustomTypefaceSpan("", font), 0, strMsg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    //OK Button on Alert
    SpannableStringBuilder spannableOK = new SpannableStringBuilder( context.getString(R.string.ok));
    spannableOK.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.ok).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
            context);

    // set alertdialog title

    alertDialogBuilder.setTitle(spannableTitle);
    // set alertdialog message
    alertDialogBuilder
            .setMessage(spannableMessage)
            .setCancelable(false)
            .setPositiveButton(spannableOK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }

            });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // Overrides the builder's setCancelable(false), so the back key still closes this dialog.
    alertDialog.setCancelable(true);
    // show it
    alertDialog.show();
    // The window background and the message view are changed only after show(), when the dialog's
    // content views exist; before that, looking up android.R.id.message can return null.
    Window window = alertDialog.getWindow();
    window.setBackgroundDrawableResource(R.drawable.oval_orange);
    TextView messageText = alertDialog.findViewById(android.R.id.message);
    messageText.setTypeface(font);
}
    /**
     * Reminder form: two switches enable the date picker and the next-odometer field, the initial
     * values come from preferences, and Save writes them all back before dismissing. A stored "0"
     * means never saved or switched off.
     */
    public static void ShowOilChangeDialog(final Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_oil_change);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        final Switch onDateSwitch = (Switch) dialog.findViewById(R.id.onDateSwitch);
        final Switch onOdometerSwitch = (Switch) dialog.findViewById(R.id.onOdometerSwitch);
        TextView changeOilReminderTitle=(TextView)dialog.findViewById(R.id.changeOilReminderTitle);
        TextView tv_next_odometer=(TextView)dialog.findViewById(R.id.tv_next_odometer);
        final TextView edt_next_odometer=(TextView)dialog.findViewById(R.id.edt_next_odometer);
        LinearLayout ll_next_odometer=(LinearLayout)dialog.findViewById(R.id.ll_next_odometer);
        final TextView onOdometerSwitchTooltip=(TextView)dialog.findViewById(R.id.onOdometerSwitchTooltip);

        onDateSwitch.setTypeface(GetFont(context,false));
        onOdometerSwitch.setTypeface(GetFont(context,false));
        changeOilReminderTitle.setTypeface(GetFont(context,false));
        tv_next_odometer.setTypeface(GetFont(context,false));
        edt_next_odometer.setTypeface(GetFont(context,false));
        onOdometerSwitchTooltip.setTypeface(GetFont(context,false));

        AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
        final String chk_oilChanged= String.valueOf(ObjAppSharedPreferences.GetPref("OIL_CHANGE_ACTIVE"));
        String OIL_CHANGE_DATE= String.valueOf(ObjAppSharedPreferences.GetPref("OIL_CHANGE_DATE"));
        String chk_nextKilometer= String.valueOf(ObjAppSharedPreferences.GetPref("ON_ODOMETER_ACTIVE"));
        String txt_nextKilometer= String.valueOf(ObjAppSharedPreferences.GetPref("NEXT_ODOMETER"));

        // An odometer value of "0" leaves the field empty; after a Save with the switch off the
        // stored value is "", which also shows as empty.
        if(!txt_nextKilometer.equals("0"))
            edt_next_odometer.setText(txt_nextKilometer);


        // These initial setChecked calls run before the listeners are attached below, so they do
        // not fire them; the field's enabled state and the tooltip are set here by hand to match.
        if(chk_nextKilometer.equals("0"))
        {onOdometerSwitch.setChecked(false);
            edt_next_odometer.setEnabled(false);
            onOdometerSwitchTooltip.setVisibility(View.GONE);
        }
        else
        { onOdometerSwitch.setChecked(true);
            edt_next_odometer.setEnabled(true);
            onOdometerSwitchTooltip.setVisibility(View.VISIBLE);
        }

        // Stored as day-month-year
        if(!OIL_CHANGE_DATE.equals("0"))
            datePicker.updateDate(Integer.parseInt(OIL_CHANGE_DATE.split("-")[2]),Integer.parseInt(OIL_CHANGE_DATE.split("-")[1]),Integer.parseInt(OIL_CHANGE_DATE.split("-")[0]));


        // The date switch only enables or disables the picker, which still shows the stored or
        // current date while disabled.
        if(chk_oilChanged.equals("0"))
        {onDateSwitch.setChecked(false);
            datePicker.setEnabled(false);
        }
        else
        { onDateSwitch.setChecked(true);
            datePicker.setEnabled(true);
        }

        onOdometerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edt_next_odometer.setEnabled(isChecked);
                // Focus moves to the odometer field on every toggle, including when it is switched
                // off.
                edt_next_odometer.requestFocus();
                if(!isChecked)
                {//Switch is OFF
                    // Turning the switch off clears the typed value, so a following Save stores an
                    // empty NEXT_ODOMETER.
                    edt_next_odometer.setText("");
                    edt_next_odometer.setTextColor(Color.GRAY);
                    onOdometerSwitchTooltip.setVisibility(View.GONE);
                }
                else //Switch is ON
                {edt_next_odometer.setTextColor(Color.BLACK);
                    onOdometerSwitchTooltip.setVisibility(View.VISIBLE);
                }
            }
        });

        onDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                datePicker.setEnabled(isChecked);
            }
        });

        Button bt_Save = (Button) dialog.findViewById(R.id.btn_Save);
        bt_Save.setTypeface(GetFont(context,true));
        bt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save writes both flags as "1" or "0", then the odometer text, then the date. The
                // date is written even when the date switch is off, so after any Save
                // OIL_CHANGE_DATE is no longer "0" and the picker restores it next time.
                AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
                if (onDateSwitch.isChecked())
                    ObjAppSharedPreferences.SetPref("OIL_CHANGE_ACTIVE","1");
                else
                    ObjAppSharedPreferences.SetPref("OIL_CHANGE_ACTIVE","0");
                if (onOdometerSwitch.isChecked())
                    ObjAppSharedPreferences.SetPref("ON_ODOMETER_ACTIVE","1");
                else
                {   ObjAppSharedPreferences.SetPref("ON_ODOMETER_ACTIVE","0");
                    edt_next_odometer.setText("");
                }

                ObjAppSharedPreferences.SetPref("NEXT_ODOMETER",edt_next_odometer.getText().toString());
                // The month is DatePicker's zero-based index and is stored unchanged. For example,
                // day 5 of the third month becomes "5-2-" followed by the year; on reopening, the
                // split yields 5, 2 and the year, which updateDate reads back as the same month.
                ObjAppSharedPreferences.SetPref("OIL_CHANGE_DATE",datePicker.getDayOfMonth() + "-" + datePicker.getMonth() + "-" + datePicker.getYear());

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a temporary Resources object from the same assets and display metrics, using a copy
     * of the current configuration with desiredLocale, and reads resId from it. For example,
     * desiredLocale "en" gives the English value even while the app shows Arabic, falling back to
     * the default resources when no matching locale folder exists.
     */
    public static String getStringInDefaultLocale(Context ctx, int resId, String desiredLocale){
        Resources standartResources = ctx.getResources();
        AssetManager assets = standartResources.getAssets();
        DisplayMetrics metrics = standartResources.getDisplayMetrics();
        Configuration config = new Configuration(standartResources.getConfiguration());
        config.locale = new Locale(desiredLocale);
        Resources defaultResources = new Resources(assets, metrics, config);
        String s = defaultResources.getString(resId);
        defaultResources = new Resources(assets, metrics, standartResources.getConfiguration());
        return s;
    }
/**
 * Asks for confirmation, then opens the dialer with the number from the CallCenterNO preference,
 * which is read when Yes is pressed, not when the dialog is built. ACTION_DIAL only pre-fills the
 * number, so the user still places the call. No does nothing beyond dismissing.
 */
public static void CallCompany(final Context context)
{
    final AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
    Typeface font = GeneralFunctions.GetFont(context,false);

    //Header on Alert
    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(context.getString(R.string.app_name));
    spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, context.getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    //Yes Button on Alert
    SpannableStringBuilder spannableYES = new SpannableStringBuilder( context.getString(R.string.yes));
    spannableYES.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.yes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    //No Button on Alert
    SpannableStringBuilder spannableNo = new SpannableStringBuilder( context.getString(R.string.no));
    spannableNo.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.no).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    //Call Confirm Message on Alert
    SpannableStringBuilder spannableCallConfirm = new SpannableStringBuilder( context.getString(R.string.call_confirm));
    spannableCallConfirm.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.call_confirm).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
            context);

    // set alertdialog title

    alertDialogBuilder.setTitle(spannableTitle);
    // set alertdialog message
    alertDialogBuilder
            .setMessage(spannableCallConfirm)
            .setCancelable(false)
            .setPositiveButton( spannableYES , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +ObjAppSharedPreferences.GetPref("CallCenterNO")));
                    context.startActivity(intent);
                }

            });
    alertDialogBuilder.setNegativeButton(spannableNo, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // As in ShowAlert, this replaces the builder's non-cancelable setting, so the back key closes
    // the dialog.
    alertDialog.setCancelable(true);
    // show it
    alertDialog.show();
    Window window = alertDialog.getWindow();
    window.setBackgroundDrawableResource(R.drawable.oval_orange);
    TextView messageText = alertDialog.findViewById(android.R.id.message);
    messageText.setTypeface(font);
}
    /**
     * Same confirmation dialog as CallCompany, but it dials the Tel argument, appended after
     * "tel:" as given.
     */
    public static void CallStation(final Context context,final String Tel)
    {
        final AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
        Typeface font = GeneralFunctions.GetFont(context,false);

        //Header on Alert
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(context.getString(R.string.app_name));
        spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, context.getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //Yes Button on Alert
        SpannableStringBuilder spannableYES = new SpannableStringBuilder( context.getString(R.string.yes));
        spannableYES.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.yes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //No Button on Alert
        SpannableStringBuilder spannableNo = new SpannableStringBuilder( context.getString(R.string.no));
        spannableNo.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.no).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //Call Confirm Message on Alert
        SpannableStringBuilder spannableCallConfirm = new SpannableStringBuilder( context.getString(R.string.call_confirm));
        spannableCallConfirm.setSpan(new CustomTypefaceSpan("", font), 0,  context.getString(R.string.call_confirm).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set alertdialog title

        alertDialogBuilder.setTitle(spannableTitle);
        // set alertdialog message
        alertDialogBuilder
                .setMessage(spannableCallConfirm)
                .setCancelable(false)
                .setPositiveButton( spannableYES , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +Tel));
                        context.startActivity(intent);
                    }

                });
        alertDialogBuilder.setNegativeButton(spannableNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCancelable(true);
        // show it
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.oval_orange);
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(font);
    }

/**
 * Returns a new Typeface loaded from assets on each call: the Bold file when bold is true,
 * otherwise the Regular file. The language is resolved as in SetAppLang, but both branches load
 * the same two files, so the result depends only on bold.
 */
public static Typeface GetFont(Context context,boolean bold)
{
    AppSharedPreferences ObjAppSharedPreferences=new AppSharedPreferences(context);
    String lang= String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
    if(lang.equals("0"))
        lang= Resources.getSystem().getConfiguration().locale.getLanguage();
    if(lang.equals("ar"))
    {
        if(bold)
            return Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Bold.ttf");
        else
            return Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Regular.ttf");
    }
    else
    {
        if(bold)
            return Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Bold.ttf");
        else
            return Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Regular.ttf");
    }

}

/**
 * Sets the activity title with the regular font, applied through a span that covers the whole
 * title.
 */
public static void SetActivityTitle(Activity context,String Title)
{
    Typeface font = GeneralFunctions.GetFont(context,false);
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(Title);
        spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, Title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        context.setTitle(spannableTitle);
}
/**
 * Writes the bitmap as PNG to servicesimages inside the app's external files directory, replacing
 * any file of the same name. It returns "success", or null if opening or writing the stream
 * throws. The result of mkdir is ignored, so an existing folder causes no problem. PNG is
 * lossless, so the quality value 90 has no effect.
 */
public static String SaveServiceImageToSdCard(Context context, Bitmap bitmap, String ImageName)
{
    String retPath =null;
    File file = new File(context.getExternalFilesDir(null), "servicesimages");
    file.mkdir();
    File destination = new File(file.getAbsoluteFile(), ImageName);
    if (destination.exists()) {
        destination.delete();
    }
    try (FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
        fileOutputStream.flush();
        retPath="success";
    } catch (Exception e) {
        e.printStackTrace();

    }
    return retPath;
}
    /**
     * Checks the same servicesimages path that SaveServiceImageToSdCard writes to, creating the
     * folder as a side effect; ImageName must match the name used when saving.
     */
    public static boolean CheckIfServiceImageExists(Context context, String ImageName)
    {
        File file = new File(context.getExternalFilesDir(null), "servicesimages");
        file.mkdir();
        File destination = new File(file.getAbsoluteFile(), ImageName);
        if (destination.exists()) {
           return true;
        }
        else
            return false;
    }

/**
 * Same steps as SaveServiceImageToSdCard, with notificationsimages as the folder.
 */
public static String SaveNotificationImageToSdCard(Context context, Bitmap bitmap, String ImageName)
{
    String retPath =null;
    File file = new File(context.getExternalFilesDir(null), "notificationsimages");
    file.mkdir();
    File destination = new File(file.getAbsoluteFile(), ImageName);
    if (destination.exists()) {
        destination.delete();
    }
    try (FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
        fileOutputStream.flush();
        retPath="success";
    } catch (Exception e) {
        e.printStackTrace();

    }
    return retPath;
}

/**
 * Multiplies by the system display density and truncates toward zero: at density 2.75, 10 dp gives
 * 27.5 and returns 27.
 */
public static int dpToPx(int dp) {
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
}

/**
 * Divides by the same density and truncates, so a round trip can lose a unit: 27 px at density
 * 2.75 gives about 9.8 and returns 9.
 */
public static int pxToDp(int px) {
    return (int) (px / Resources.getSystem().getDisplayMetrics().density);
}

    //Show a custom alert dialog with title and message
    public static synchronized void ShowAlertDialog( final Context context, String strTitle,String strMessage)
    {
        // The title and message may be string-resource names or literal text, since both pass
        // through getMsgConverter. Being static synchronized, the method locks the class only
        // while it builds and shows the dialog; show() does not wait for the user.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tv_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
        tv_alert_title.setTypeface(GetFont(context, true));
        final TextView tv_alert_msg = (TextView) dialog.findViewById(R.id.tv_alert_msg);
        tv_alert_msg.setTypeface(GetFont(context, false));

        tv_alert_title.setText(getMsgConverter(context,strTitle));
        // An empty title, whether passed in or resolved to empty, hides the title view.
        if(tv_alert_title.getText().toString().equals(""))
            tv_alert_title.setVisibility(View.GONE);
        else
            tv_alert_title.setVisibility(View.VISIBLE);


        tv_alert_msg.setText(getMsgConverter(context,strMessage));

        Button btn_alert_ok = (Button) dialog.findViewById(R.id.btn_alert_ok);
        btn_alert_ok.setTypeface(GetFont(context, true));
        btn_alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resets the REDEAM_BTN_CLICKED flag shared with GiftActivity. Back presses and
                // outside touches are disabled below, so OK is the only way the user can close
                // this dialog, and closing it always clears the flag.
                GiftActivity.REDEAM_BTN_CLICKED=false;
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //Getting Message Converter: resolves a string resource by name, or returns the value itself
    public static synchronized String getMsgConverter(Context context,String val)
    {
        String response="";
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, so plain text comes back
        // unchanged. For example, "ok" resolves to the R.string.ok text, while "Network down" is
        // returned as given.
        int stringResource =  context.getResources().getIdentifier(val, "string", packageName);
        if(stringResource==0)
            response=val;
        else

            response= (context.getResources().getString(stringResource));
        return  response;
    }

    //Password must contain a letter and a digit, 8 to 16 characters
    public static synchronized boolean isValidPassword(final String password) {
        Pattern pattern;
        Matcher matcher;
        // The lookaheads require at least one digit and one ASCII letter anywhere, and matches()
        // then requires the whole input to be 8 to 16 characters other than line breaks.
        // "abc12345" passes, "abcdefgh" fails for lack of a digit, and a 17-character string fails
        // on length.
        String PASSWORD_PATTERN = "^(?=.*\\d)(?=.*[a-zA-Z]).{8,16}";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; results such as missing or update-required
     * services all give false.
     */
    public static synchronized boolean isGMSAvailable(final Context context){
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        return (result == ConnectionResult.SUCCESS);
    }

    /**
     * With Play services present it looks for the Google Maps package, otherwise for the Huawei
     * Maps package. getApplicationInfo throws NameNotFoundException when the package is absent,
     * and that becomes false.
     */
    public static synchronized boolean isMapsInstalled(final Context context){
        if(isGMSAvailable(context)){
            try
            {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.apps.maps" , 0 );
                return true;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                Log.d("ManaseerStationsApp", Log.getStackTraceString(e));
                return false;
            }
        }else{
            try
            {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.huawei.maps.app" , 0 );
                return true;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }

    }
}
