package de.sytalin.basicapp;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application in tests (Robolectric takes Test + the application's name): each test starts
 * without what an earlier one left in the app's singletons.
 */
public class TestBasicapp extends Basicapp {

    @Override
    public void onCreate() {
        super.onCreate();
        setTracker(null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
