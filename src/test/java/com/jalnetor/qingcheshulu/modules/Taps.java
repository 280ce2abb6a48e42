package com.jalnetor.qingcheshulu.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;

import java.lang.reflect.Field;

import org.robolectric.Shadows;

/** Taps for the account tests: xUtils drops a click within 300 ms of the last one (wall clock), a user's taps are slower. */
public class Taps {

    public static void tap(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    public static Intent tap(Activity activity, int id) {
        tap(activity.findViewById(id));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Forgets the logged-in user and the LoginProperty singleton, which keeps the previous test's context. */
    public static void reset(Context app) {
        BaseApp.loginUser = null;
        try {
            Field config = Class.forName("com.jalnetor.qingcheshulu.modules.register.LoginProperty").getDeclaredField("appConfig");
            config.setAccessible(true);
            config.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
