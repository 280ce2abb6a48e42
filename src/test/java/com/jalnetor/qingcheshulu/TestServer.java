package com.jalnetor.qingcheshulu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/** Starts the backend stand-in once, on the port the build gives RequestPath, and waits on the main looper. */
public final class TestServer {
    private static BackendStandIn server;

    public static synchronized BackendStandIn server() {
        if (server == null) {
            try {
                server = BackendStandIn.start(Integer.parseInt(System.getProperty("serverPort")), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive on it from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
