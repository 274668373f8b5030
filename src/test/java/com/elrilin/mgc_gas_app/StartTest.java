/*
 * Checks three outcomes of the splash. Each test builds a SplashActivity, lets the main looper
 * run, and uses mainScreenStarted to require that the next started activity is
 * NavigationDrawerActivity with permessionsIsGranted set. Location is granted before every test.
 * One test denies it again to see the permission request come first, and another swaps the
 * json_url string for a port where nothing listens to follow the no-connection path.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.net.ServerSocket;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash loads the app data (op=1) and opens the main screen; without a connection it says so and goes on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Consumes the started intent, so a later call in the same test waits for a new one; the 30 s
     * limit covers the network load.
     */
    private Intent mainScreenStarted() {
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("permessionsIsGranted", false));
        return next;
    }

    @Test
    public void splashFillsTheDatabaseFromTheServerAndOpensTheMainScreen() {
        TestSupport.startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        mainScreenStarted();

        // Six stations and six products are what the server's op=1 answer stores, and a null
        // latest toast shows that no error message was raised on this path.
        assertEquals(6, new Stations().getAllStations(app, "en").size());
        assertEquals(6, new Gas_Products().getAllGas_Products(app).size());
        assertNotEquals("0", new AppSharedPreferences(app).GetPref("CallCenterNO"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGrantedAfterTheDataLoadOpensTheMainScreen() {
        TestSupport.startServer();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A snapshot of the threads alive before the splash is built; java.util.Timer names its
        // thread Timer-N, so the filter picks the timer this splash starts rather than one left by
        // an earlier test.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer") && !running.contains(t)).findFirst().get();
        // Waits until the timer thread ends, up to 30 s, before looking at what was started.
        assertTrue(TestSupport.idleUntil(() -> !timer.isAlive(), 30000));   // data loaded, the timer's last tick done
        // With location denied, the splash launches the system permission request, which
        // Robolectric records as a started activity with this action; nothing is queued after it,
        // so the main screen has not opened yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // Robolectric gives no answer to the request, so the result is delivered directly with
        // request code 1 and both permissions granted; only after this may the main screen open.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        mainScreenStarted();
    }

    @Test
    public void splashWithoutConnectionShowsTheToastAndGoesOn() {
        // startServer is not called, and the subclass points json_url at a dead port, so the op=1
        // load cannot connect.
        Robolectric.buildActivity(UnreachableServerSplash.class).setup();
        mainScreenStarted();

        // The toast only has to begin with no_cnn, and an empty station table shows that nothing
        // was stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.no_cnn)));
        assertEquals(0, new Stations().getAllStations(app, "en").size());
    }

    /** The splash itself, with json_url pointing at a local port where nothing listens. */
    public static class UnreachableServerSplash extends SplashActivity {
        /**
         * Built on first use and then cached, so every later getResources call returns the same
         * wrapper and the same port.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                final String deadUrl = "http://127.0.0.1:" + freePort() + "/api?";
                // Reuses the base assets, metrics and configuration, so only json_url changes and
                // every other string id falls through to the normal lookup.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.json_url ? deadUrl : super.getString(id);
                    }
                };
            }
            return resources;
        }

        private static int freePort() {
            // Port 0 lets the OS pick a free port; the socket closes when the try block ends,
            // leaving a port with no listener unless another process takes it.
            try (ServerSocket socket = new ServerSocket(0)) {
                return socket.getLocalPort();
            } catch (Exception e) {
                // Turns the checked exception into an unchecked one so getResources can keep its
                // signature.
                throw new IllegalStateException(e);
            }
        }
    }
}
