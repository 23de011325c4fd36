/*
 * Helpers that run the app's main looper the way Android would and read the alert dialogs it
 * shows. launch() builds MainActivity through its whole start-up and then drains what start-up
 * posted to the main looper. waitFor() repeats idle() until a condition holds, so work that
 * background tasks post back to the main looper gets run. The dialog helpers read Robolectric's
 * records of the dialogs shown since the test began.
 */
package de.sytalin.basicapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would and waits for what it does in the background. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * setup() carries the activity through create, start and resume. The idle() after it runs what
     * those steps posted to the main looper, so callers see the finished start-up.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds; background tasks post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls for at most ten seconds, about every 10 ms. fail() throws an AssertionError, which
        // ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns null while no alert has been shown yet, so callers that wait for a first alert check
     * for null.
     */
    public static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        // String.valueOf turns a missing message into the text "null" rather than throwing.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Messages of the alert dialogs shown so far and still showing. */
    public static List<String> showingMessages() {
        List<String> messages = new ArrayList<String>();
        // getShownDialogs also keeps dialogs that were dismissed later, so the isShowing() check
        // filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                messages.add(message(dialog));
            }
        }
        return messages;
    }
}
