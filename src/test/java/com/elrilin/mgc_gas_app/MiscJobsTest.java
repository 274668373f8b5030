/*
 * Robolectric tests that drive the drawer screen and the screens it opens: language switching, the
 * oil-change dialog and its reminder, the fuel log's km-per-litre results, the contact form and
 * the diesel order form. The helpers open the drawer screen, tap a row by its OptionNo, and build
 * the screen that the tap started from the captured intent. Both upload tests run against
 * BackendServer, which is started once for the class. They therefore compare its stored feedbacks
 * and orders against the count taken before sending. Dialogs are read back through ShadowDialog
 * and ShadowAlertDialog.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Jobs 2 (language), 7 (oil-change reminder), 8 (fuel log), 11 (contact us), 12 (diesel orders), 13 (settings). */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /**
     * Application context; Robolectric gives each test a fresh application.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppSharedPreferences prefs = new AppSharedPreferences(ctx);

    @BeforeClass
    public static void server() {
        // Started once for the whole class, so the server's stored feedbacks and orders can carry
        // over between tests.
        TestSupport.startServer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen and taps the drawer row of option `optionNo` (its OptionNo in the drawer's list). */
    private static NavigationDrawerActivity tapDrawerRow(Intent start, int optionNo) {
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class, start).setup().get();
        int row = 0;
        while (main.LstUserOptions.get(row).OptionNo != optionNo) row++;
        // Opening without animation makes the drawer open at once, before the row is clicked.
        main.mDrawerLayout.openDrawer(main.LL, false);
        // The click passes no view, and it uses the row index as both the position and the id.
        main.mDrawerList.performItemClick(null, row, row);
        main.mDrawerLayout.closeDrawer(main.LL, false); // ends the closing slide, which needs drawing to advance
        return main;
    }

    /** The screen a drawer option starts, created and resumed. */
    private static <T extends AppCompatActivity> ActivityController<T> openFromDrawer(Class<T> screen, int optionNo) {
        NavigationDrawerActivity main = tapDrawerRow(new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class), optionNo);
        // The tap only records the start intent; the test checks its target class and then builds
        // that screen from the same intent so its extras carry over.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static String rowText(NavigationDrawerActivity main, int row) {
        // A null convertView makes the adapter inflate a fresh row, which can be read without any
        // layout pass.
        View v = main.mDrawerList.getAdapter().getView(row, null, main.mDrawerList);
        return ((TextView) v.findViewById(R.id.txv_OptionDesc)).getText().toString();
    }

    @Test
    public void languageRowFlipsArabicAndEnglishAndSettingsRestartsAtSplash() {
        // Starting in English means the first tap of option 4 switches to Arabic and the second
        // switches back.
        prefs.SetPref("LANG", "en");
        Intent start = new Intent(ctx, NavigationDrawerActivity.class);
        for (String lang : new String[]{"ar", "en"}) {
            NavigationDrawerActivity main = tapDrawerRow(start, 4);
            assertEquals(lang, prefs.GetPref("LANG"));
            // Each flip restarts the drawer screen, and the captured intent becomes the start
            // intent for the next tap.
            start = shadowOf(main).getNextStartedActivity();
            assertEquals(NavigationDrawerActivity.class.getName(), start.getComponent().getClassName());
            NavigationDrawerActivity flipped = Robolectric.buildActivity(NavigationDrawerActivity.class, start).setup().get();
            // Row 1 is the first option row, so its text shows which language the rebuilt screen
            // uses.
            assertEquals(lang.equals("ar") ? "المحطات" : "Stations", rowText(flipped, 1));
            assertEquals(lang.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    flipped.getWindow().getDecorView().getLayoutDirection());
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.LL_Sel_Lang).performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // After the loop the language is English again, which is checked at position 1, so
        // position 0 picks Arabic.
        assertEquals(1, choices.getCheckedItemPosition());
        choices.performItemClick(null, 0, 0);
        assertEquals("ar", prefs.GetPref("LANG"));
        // Choosing a language in settings restarts at the splash screen, not at the drawer screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oilChangeDialogSavesItsSettingsAndShowsThemAgain() {
        // Option 7 opens the oil-change dialog on the drawer screen itself, not a new activity.
        tapDrawerRow(new Intent(ctx, NavigationDrawerActivity.class), 7);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Switch) d.findViewById(R.id.onDateSwitch)).setChecked(true);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2031, 2, 15);
        ((Switch) d.findViewById(R.id.onOdometerSwitch)).setChecked(true);
        ((EditText) d.findViewById(R.id.edt_next_odometer)).setText("16000");
        d.findViewById(R.id.btn_Save).performClick();
        assertFalse(d.isShowing());
        // The stored date is day-month-year joined by dashes, with the month left zero-based; each
        // active switch is stored as "1".
        assertEquals(Arrays.asList("1", "15-2-2031", "1", "16000"), Arrays.asList(prefs.GetPref("OIL_CHANGE_ACTIVE"),
                prefs.GetPref("OIL_CHANGE_DATE"), prefs.GetPref("ON_ODOMETER_ACTIVE"), prefs.GetPref("NEXT_ODOMETER")));

        // A fresh drawer screen reopens the dialog, which must rebuild its state from the saved
        // preferences.
        tapDrawerRow(new Intent(ctx, NavigationDrawerActivity.class), 7);
        d = ShadowDialog.getLatestDialog();
        DatePicker date = d.findViewById(R.id.datePicker);
        assertTrue(((Switch) d.findViewById(R.id.onDateSwitch)).isChecked());
        assertEquals(Arrays.asList(15, 2, 2031), Arrays.asList(date.getDayOfMonth(), date.getMonth(), date.getYear()));
        assertTrue(((Switch) d.findViewById(R.id.onOdometerSwitch)).isChecked());
        assertEquals("16000", ((EditText) d.findViewById(R.id.edt_next_odometer)).getText().toString());
    }

    @Test
    public void reminderIsPostedOnlyOnceItsDateIsReachedAfterSixInTheMorning() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Uses the same day, zero-based month and year format that the dialog saves, so the
        // receiver can compare it.
        String tomorrow = day.get(Calendar.DAY_OF_MONTH) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.YEAR);
        prefs.SetPref("OIL_CHANGE_ACTIVE", "1");
        prefs.SetPref("OIL_CHANGE_DATE", tomorrow);
        // A date in the future posts nothing and leaves the stored date untouched.
        new Rec_BootReceiver().CheckOilChangeTime(ctx);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(tomorrow, prefs.GetPref("OIL_CHANGE_DATE"));

        day.add(Calendar.DAY_OF_MONTH, -1);
        String today = day.get(Calendar.DAY_OF_MONTH) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.YEAR);
        prefs.SetPref("OIL_CHANGE_DATE", today);
        // The test mirrors the receiver's check with HOUR_OF_DAY > 6, which is true from 07:00, so
        // the expected outcome depends on when the test runs.
        boolean due = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 6; // the receiver reads the real clock
        new Rec_BootReceiver().CheckOilChangeTime(ctx);
        assertEquals(due ? 1 : 0, shadowOf(nm).size());
        // Once posted, the stored date becomes "0", which stops the same reminder from being
        // posted again.
        assertEquals(due ? "0" : today, prefs.GetPref("OIL_CHANGE_DATE"));
        if (due) {
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(ctx.getString(R.string.msg_oil_change_1), shadowOf(n).getContentTitle().toString());
            assertEquals(OilChangeNotifiActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * Adds one reading through the add dialog; an empty field makes Save show an alert instead of
     * storing anything.
     */
    private static void addReading(FuleLogActivity log, String ltr, String km) {
        log.btnAddTr.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_Ltr)).setText(ltr);
        ((EditText) d.findViewById(R.id.edt_KM)).setText(km);
        d.findViewById(R.id.btn_Save).performClick();
    }

    /** The result column, top row first. */
    private static List<String> results(FuleLogActivity log) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < log.Lsv_FuleLog.getAdapter().getCount(); i++) {
            View v = log.Lsv_FuleLog.getAdapter().getView(i, null, log.Lsv_FuleLog);
            rows.add(((TextView) v.findViewById(R.id.txv_Result)).getText().toString());
        }
        return rows;
    }

    /**
     * The expected result text must match the app's Arabic format exactly, spaces included.
     */
    private static String per(int km, int ltr) {
        return km + " كم   لكل  " + ltr + "  لتر ";
    }

    /** No language chosen on an Arabic phone: the results, the summary among them, are in Arabic. */
    @Test
    @Config(qualifiers = "ar")
    public void fuelLogComputesKmPerLitreNewestFirstAndRecomputesAfterADelete() {
        // An odometer target of 16000 makes the third valid reading open the reminder screen.
        prefs.SetPref("ON_ODOMETER_ACTIVE", "1");
        prefs.SetPref("NEXT_ODOMETER", "16000");
        ActivityController<FuleLogActivity> controller = openFromDrawer(FuleLogActivity.class, 8);
        FuleLogActivity log = controller.get();

        // The empty litre field is rejected, so only the next three readings are stored.
        addReading(log, "", "15000");
        assertEquals(ctx.getString(R.string.msg_fill_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        addReading(log, "30", "15000");
        addReading(log, "40", "15400");
        assertEquals(null, shadowOf(log).getNextStartedActivity());
        // the odometer target reached opens the reminder
        addReading(log, "50", "16000");
        assertEquals(OilChangeNotifiActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        // Newest first, and each result is scaled to 20 litres. For 16000 against 15400 that is
        // 600 km over 50 litres, which gives 12 km/l and 240. For 15400 against 15000 it is 400
        // over 40, which gives 10 km/l and 200. The oldest reading has nothing to compare against,
        // so it shows 0.
        assertEquals(Arrays.asList(per(240, 20), per(200, 20), per(0, 20)), results(log));
        assertEquals(per(240, 20), log.txv_LastResult.getText().toString());

        log.btnUp.performClick();
        // btnUp raises the litre base to 21, so the same 12 km/l becomes 252.
        assertEquals(per(252, 21), log.txv_LastResult.getText().toString());

        // delete the middle reading through the list's context menu: the newer one is measured against the older
        deleteThroughMenu(log, 1, R.string.del_one);
        // The old screen is paused and stopped before a new one is built; the new screen still
        // shows the 21-litre base and the remaining rows, so both outlive the screen.
        controller.pause().stop();
        log = Robolectric.buildActivity(FuleLogActivity.class).setup().get();
        assertEquals(Arrays.asList(per(420, 21), per(0, 21)), results(log));
        assertEquals(per(420, 21), log.txv_LastResult.getText().toString());

        deleteThroughMenu(log, 0, R.string.del_all);
        assertEquals(0, results(log).size());
        assertEquals("", log.txv_LastResult.getText().toString());
    }

    private static void deleteThroughMenu(FuleLogActivity log, int row, int item) {
        // Runs pending layout so the list has child views; getChildAt returns null before that.
        idle();
        log.Lsv_FuleLog.getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int i = 0;
        while (!log.getString(item).equals(menu.getListView().getAdapter().getItem(i).toString())) i++;
        shadowOf(menu).clickOnItem(i);
        // Each delete asks for confirmation in a second dialog, which is accepted with its
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void contactFormChecksEveryFieldThenPostsTheFeedbackAndCloses() {
        FeedBackActivity form = openFromDrawer(FeedBackActivity.class, 6).get();
        // The count before sending is recorded because earlier tests may already have posted
        // feedback to the shared server.
        int before = BackendServer.feedbacks().size();
        EditText[] fields = {form.edt_PersonName, form.edt_Email, form.edt_Mobile, form.edt_Subject, form.edt_Description};
        String[] values = {"Sami Odeh", "sami@example.com", "0791234567", "Prices", "Diesel prices at the north stations"};
        // each missing field in turn (the type first) stops the form with the alert
        for (int i = -1; i < fields.length; i++) {
            // Cleared so that the latest alert can only come from this click.
            ShadowAlertDialog.reset();
            form.btn_Save.performClick();
            assertEquals(form.getString(R.string.msg_fill_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            if (i < 0) form.spin_Type.setSelection(1); else fields[i].setText(values[i]);
        }
        form.btn_Save.performClick();
        // The upload runs in the background, so the looper is idled until the form finishes, with
        // a limit of 10000.
        assertTrue(TestSupport.idleUntil(form::isFinishing, 10000));
        assertEquals(form.getString(R.string.contact_us_msg_succ), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> got = BackendServer.feedbacks();
        assertEquals(before + 1, got.size());
        Map<String, String> fb = got.get(before);
        // FB_Type "1" is the spinner position chosen above; the other values arrive as typed.
        assertEquals(Arrays.asList("1", "Sami Odeh", "sami@example.com", "0791234567", "Prices", "Diesel prices at the north stations"),
                Arrays.asList(fb.get("FB_Type"), fb.get("FB_PersonName"), fb.get("FB_Email"), fb.get("FB_Mobile"), fb.get("FB_Subject"), fb.get("FB_Description")));

        // rotated while sending: the progress goes with the old screen; the result is still told
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity sending = controller.get();
        sending.spin_Type.setSelection(1);
        EditText[] again = {sending.edt_PersonName, sending.edt_Email, sending.edt_Mobile, sending.edt_Subject, sending.edt_Description};
        for (int i = 0; i < again.length; i++) again[i].setText(values[i]);
        List<Runnable> upload = new ArrayList<>();
        // Captures the upload instead of running it, so the screen can be recreated while the send
        // is still pending.
        ShadowPausedAsyncTask.overrideExecutor(upload::add);   // sent once the screen is rebuilt
        ShadowToast.reset();
        sending.btn_Save.performClick();
        controller.recreate();
        // Recreating the screen dismisses the old screen's progress dialog.
        assertFalse(sending.progress.isShowing());
        // Runs the captured upload; idling then runs its completion on the main looper, which
        // shows the toast.
        upload.forEach(Runnable::run);
        idle();
        assertEquals(form.getString(R.string.contact_us_msg_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, BackendServer.feedbacks().size());
    }

    @Test
    public void dieselOrderOffersTheStationRegionsChecksThenPostsTheOrder() {
        // English is set so the region spinner shows the RegionNameEn values.
        prefs.SetPref("LANG", "en");
        ArrayList<Stations> stations = new ArrayList<>();
        // Two of the three stations share Amman, so the expected list has a placeholder followed
        // by each region once, in first-seen order.
        for (String[] r : new String[][]{{"1", "عمان", "Amman"}, {"2", "معان", "Ma'an"}, {"3", "عمان", "Amman"}}) {
            Stations st = new Stations();
            st.Station_ID = r[0];
            st.Station_GPS = "31.9" + r[0] + ",35.9";
            st.RegionName = r[1];
            st.RegionNameEn = r[2];
            stations.add(st);
        }
        new Stations().AddToDB_Batch(ctx, stations);
        ActivityController<FuleOrdersActivity> controller = openFromDrawer(FuleOrdersActivity.class, 9);
        FuleOrdersActivity form = controller.get();
        assertEquals(Arrays.asList("Select location", "Amman", "Ma'an"), form.LocationsList);
        int before = BackendServer.orders().size();

        EditText[] fields = {form.edt_PersonNameFuleOrders, form.edt_MobileFuleOrders, form.edt_QtyFuleOrders};
        String[] values = {"Rami Haddad", "0797654321", "2000"};
        // the region first, then each field in turn
        for (int i = -1; i < fields.length; i++) {
            ShadowAlertDialog.reset();
            form.btn_SaveFuelOrders.performClick();
            assertEquals(form.getString(R.string.msg_fill_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Position 2 is Ma'an, which is the region the stored order must carry.
            if (i < 0) form.spin_CityFuleOrders.setSelection(2); else fields[i].setText(values[i]);
        }
        form.btn_SaveFuelOrders.performClick();
        // the progress dialog shows first, then the result dialog
        assertTrue(TestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.msg_succ), shadowOf(result).getMessage().toString());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the result dialog closes the form.
        assertTrue(form.isFinishing());
        List<Map<String, String>> got = BackendServer.orders();
        assertEquals(before + 1, got.size());
        Map<String, String> order = got.get(before);
        assertEquals(Arrays.asList("Ma'an", "Rami Haddad", "0797654321", "2000"),
                Arrays.asList(order.get("RegionName"), order.get("PersonName"), order.get("Mobile"), order.get("Qty")));

        // rotated while sending: the progress goes with the old screen, which shows no result; the order arrives
        controller = Robolectric.buildActivity(FuleOrdersActivity.class).setup();
        FuleOrdersActivity sending = controller.get();
        sending.spin_CityFuleOrders.setSelection(1);
        sending.edt_PersonNameFuleOrders.setText(values[0]);
        sending.edt_MobileFuleOrders.setText(values[1]);
        sending.edt_QtyFuleOrders.setText(values[2]);
        List<Runnable> upload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(upload::add);   // sent once the screen is rebuilt
        sending.btn_SaveFuelOrders.performClick();
        // The progress field belongs to the old instance, so it is kept before recreate replaces
        // the screen.
        ProgressDialog progress = sending.progress;
        controller.recreate();
        assertFalse(progress.isShowing());
        upload.forEach(Runnable::run);
        idle();
        // The latest alert is still the old progress dialog, so no result dialog was shown, yet
        // the order count still grows.
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(before + 2, BackendServer.orders().size());
    }
}
