package com.elrilin.mgc_gas_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Shared by the tests: the backend stand-in, and waiting for callbacks that AQuery posts to the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend stand-in once per JVM. */
    public static void startServer() {
        BackendServer.ensureStarted();
        host.ImageContentAsStream.install(); // URL.getContent() gives image streams, as on Android
    }

    /** Runs the main looper until cond holds or about timeoutMs passed (in 10 ms sleeps); returns whether it held. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        for (long waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (waited >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }
}
