/*
 * Runs the whole app from its launcher and prints what the map screen shows, without assertions.
 * After location and camera permissions are granted, SplashActivity is built and the clock
 * advanced until it has started the next screen. MainActivity is then built from that intent, and
 * the run waits until the map holds at least one marker. It prints the visible texts through
 * print's recursive walk, the map status and location, any showing dialog, and each marker.
 */
package com.jalnetor.qingcheshulu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on the host (README): the backend stand-in, the launcher SplashActivity, then the map,
 * and prints what the map screen shows. Not a test of the normal build (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        TestServer.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock three seconds, running tasks posted with delays in that
        // span; if nothing was started by then, next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash opened " + next.getComponent().getShortClassName());
        // Building from the splash's intent gives MainActivity the same extras a real launch
        // would.
        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final MapView map = main.findViewById(R.id.bmapView);
        // Corners near both poles and the antimeridian make bounds spanning the globe, so
        // getMarkersInBounds returns every marker.
        final LatLngBounds world = new LatLngBounds.Builder().include(new LatLng(-89, -179)).include(new LatLng(89, 179)).build();
        // Markers come from backend replies, so the main looper is run until at least one appears
        // or the wait times out.
        TestServer.waitFor(() -> !map.getMap().getMarkersInBounds(world).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("map screen texts:");
        print(main.getWindow().getDecorView());
        System.out.println("map: " + map.getMap().getMapStatus() + ", my location: "
                + (map.getMap().getLocationData() == null ? "none" : map.getMap().getLocationData().latitude + ", "
                + map.getMap().getLocationData().longitude));
        // The latest dialog may be null or already dismissed, so only one still showing is
        // printed.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing()) {
            System.out.println("dialog: " + shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage());
        }
        for (Marker m : map.getMap().getMarkersInBounds(world)) {
            System.out.println("marker: " + m);
        }
    }

    /**
     * Walks the tree depth first in child order, printing each non-empty TextView (buttons and
     * edit fields too) and skipping any view that is not VISIBLE along with all its children.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
