/*
 * Runs the app once under Robolectric and throws AssertionError only if the main screen never
 * opens. It starts the backend server, grants location, builds SplashActivity, and idles the main
 * looper until the splash asks for another activity. It then builds NavigationDrawerActivity from
 * that exact intent, so its extras carry over. Finally it prints the visible texts of the window's
 * view tree and draws the window into a PNG. The qualifiers fix the screen size and density, and
 * native graphics make the drawn bitmap hold real pixels.
 */
package com.elrilin.mgc_gas_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"; surefire skips it unless -Dtest=StartApp): starts the backend stand-in, launches
 * SplashActivity with location granted, follows it to the main screen, prints the screen's visible texts and saves
 * it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the splash is built; StartTest shows that
        // when they are denied the splash asks for them instead of opening the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash loads its data over the network before moving on, hence the long 60 s limit;
        // peek leaves the intent queued so the next step can take it.
        if (!TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60000))
            throw new AssertionError("the splash did not open the main screen");
        // Unlike peek, this removes the intent from the queue.
        Intent main = shadowOf(app).getNextStartedActivity();
        // Robolectric records the started intent but launches nothing, so the main screen is built
        // here with that intent and getIntent() returns the splash's extras.
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup().get();
        // Runs whatever setup posted to the main looper, so the drawn screen includes it.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the laid-out decor view's size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Walks depth first, children in index order. isShown is false when this view or any ancestor
     * is not visible, so a hidden subtree is skipped whole, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
