/*
 * Robolectric tests for notifications fetched from BackendServer. They deliver Rec_BootReceiver
 * through real broadcasts and alarms, and use the list screen's switch to turn notifications on.
 * They then check posted notifications, the list and pager screens, the read state, the downloaded
 * image, and the timer service. Because the receiver fetches in the background, every broadcast or
 * alarm is followed by polling its static isWorking flag until it clears.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** Jobs 9 (server notifications) and 10 (notification screens) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The user flips the switch on the list screen (drawer option 5). */
    private void switchNotifications(boolean on) {
        // performClick toggles the switch, so it is clicked only when its state differs from the
        // wanted one.
        Switch sw = Robolectric.buildActivity(NotificationsListActivity.class).setup().get().findViewById(R.id.sw_NotifiActive);
        if (sw.isChecked() != on) sw.performClick();
    }

    /** A broadcast reaches Rec_BootReceiver through the manifest. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        awaitFetch();
    }

    /** Waits for the receiver's op=3 fetch to finish. */
    private static void awaitFetch() {
        // Polls the looper until the receiver clears its static working flag, with a limit of
        // 10000.
        assertTrue(TestSupport.idleUntil(() -> !Rec_BootReceiver.isWorking, 10000));
    }

    @Test
    public void bootSetsAlarmAndEachNewNotificationIsPostedOnce() {
        switchNotifications(true);
        // With the switch on, boot should both schedule the repeating alarm and fetch
        // notifications at once.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(Rec_BootReceiver.TIMER_INTERVAL, alarm.interval);
        assertEquals(3, shadowOf(nm).size());
        // The argument is the notification id 2, not a position; the tap intent carries that same
        // id as N_ID.
        Notification second = shadowOf(nm).getNotification(2);
        assertEquals("New station", second.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(NotificationsPagerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("N_ID"));

        // Cancelling from the bar does not make the receiver post them again, so already posted
        // notifications are remembered apart from the bar.
        nm.cancelAll();
        shadowOf(am).fireAlarm(alarm);
        awaitFetch();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void switchedOffPostsNothingAndAReadNotificationIsNotPosted() {
        // The switch is not turned on in this test, so boot posts nothing.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, shadowOf(nm).size());

        // notification 2 opened from the bar (as the receiver's content intent), then left
        Intent tap = new Intent(app, NotificationsPagerActivity.class).putExtra("N_ID", "2").putExtra("OpenMain", true);
        ActivityController<NotificationsPagerActivity> pager = Robolectric.buildActivity(NotificationsPagerActivity.class, tap).setup();
        pager.get().finish();
        assertEquals(NavigationDrawerActivity.class.getName(),
                shadowOf(pager.get()).getNextStartedActivity().getComponent().getClassName());

        switchNotifications(true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only two are posted: notification 2 was opened and is therefore read, so it is skipped.
        assertEquals(2, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void listShowsNotificationsAndOpensThePagerAtTheTappedOneMarkingItRead() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.Lsv_Notifications);
        assertEquals(3, rows.getAdapter().getCount());
        // Position 1 maps to notification 2 in the list's order.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("N_ID"));

        ActivityController<NotificationsPagerActivity> controller = Robolectric.buildActivity(NotificationsPagerActivity.class, open).setup();
        NotificationsPagerActivity pager = controller.get();
        int at = ((ViewPager) pager.findViewById(R.id.pager_1)).getCurrentItem();
        assertEquals("2", pager.Lst_Notifications.get(at).N_ID);
        for (Notifications n : new Notifications().getAllNotifications(app)) {
            // Opening the pager marks only the shown notification as read; the others stay 0.
            assertEquals(n.N_ID.equals("2") ? 1 : 0, n.IsRead);
        }
        assertEquals("New station", title(pager, "2"));
        File image = new File(app.getExternalFilesDir(null), "notificationsimages/2.png");
        // The image is saved under the app's external files directory, named by the notification
        // id, and it downloads in the background.
        assertTrue(TestSupport.idleUntil(image::exists, 10000));

        // Recreation rebuilds the pager's fragments, which must still show the right notification.
        controller.recreate();   // rotated: the system rebuilds the pages
        assertEquals("New station", title(controller.get(), "2"));
    }

    private static String title(NotificationsPagerActivity pager, String id) {
        Frg_ShowNotifi shown = null;
        // Every fragment is cast to Frg_ShowNotifi, and the last match wins; if none matches,
        // shown stays null and the next line throws.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (((Frg_ShowNotifi) f).objNotifications.N_ID.equals(id)) shown = (Frg_ShowNotifi) f;
        }
        return ((TextView) shown.rootView.findViewById(R.id.txv_Title)).getText().toString();
    }

    @Test
    public void startedServicePostsOnItsTimer() {
        switchNotifications(true);
        // The service is only created, never given a start command; its timer alone must post all
        // three notifications. It is destroyed in finally so the timer stops even when the wait
        // fails.
        ServiceController<Srv_Notifications> srv = Robolectric.buildService(Srv_Notifications.class).create();
        try {
            assertTrue(TestSupport.idleUntil(() -> shadowOf(nm).size() == 3, 10000));
        } finally {
            srv.destroy();
        }
    }
}
