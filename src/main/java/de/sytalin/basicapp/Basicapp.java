package de.sytalin.basicapp;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the one analytics tracker, which NavigationHelper makes from the GA
 * code of the navigation styles.
 */
public class Basicapp extends Application {

    private static Tracker tracker = null;

    public static boolean hasTracker() {
        return tracker != null;
    }

    public static Tracker getGaTracker() {
        return tracker;
    }

    public static void setTracker(Tracker gaTracker) {
        tracker = gaTracker;
    }
}
