/*
 * Tests MainActivity's start and navigation under Robolectric. It covers unpacking of the bundled
 * packages on first start and after a version change, the licence dialog, the drawer built from
 * the unpacked menu config, back navigation, recreation, screen tracking, and the ad banner and
 * interstitial. The shared helpers pick a drawer entry and read the fragment in content_frame.
 * editConfig rewrites the unpacked menu config and rebuilds the navigation, so a test can change
 * styles without building new packages. ContentTest reuses pick and shownEntry.
 */
package de.sytalin.basicapp;

import static de.sytalin.basicapp.TestSupport.idle;
import static de.sytalin.basicapp.TestSupport.latestAlert;
import static de.sytalin.basicapp.TestSupport.launch;
import static de.sytalin.basicapp.TestSupport.message;
import static de.sytalin.basicapp.TestSupport.showingMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.Tracker;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.helpers.ZipHelper;
import de.sytalin.basicapp.quiz.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Drawer titles in config order. The last one, Quiz, starts an activity instead of showing a
     * fragment.
     */
    static final String[] TITLES = {"Start", "Seite", "Liste", "Lexikon", "Glossar", "Quiz"};

    /**
     * Each entry is shown as a fragment in content_frame, so this returns the current entry's
     * fragment.
     */
    static Fragment shownEntry(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The click takes effect through posted work, so idle lets the fragment transaction and the
     * title change finish before the caller checks them.
     */
    static void pick(MainActivity activity, int position) {
        shadowOf(activity.mDrawerList).performItemClick(position);
        idle();
    }

    /**
     * Each launch builds a new activity on the same files folder and preferences, so state left by
     * one start decides what the next start does.
     */
    @Test
    public void firstStartUnpacksTheBundledPackagesOnlyOnce() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        File config = new File(activity.getFilesDir(), "VBM_config");
        File version = new File(config, "VBMAppCore/version.txt");
        assertTrue(version.isFile());
        assertTrue(new File(config, "VBMAppContent/VBMSQLite/glossar.sqlite").isFile());
        assertTrue(new File(config, "quiz/highscore.html").isFile());
        // The archives are deleted after unpacking, and only their folders remain.
        assertFalse(new File(config, "VBMAppCore.zip").exists());
        assertTrue(showingMessages().contains("Initialisierung abgeschlossen"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both the installed version code and the package version are stored. The later launches
        // show that only a stored code lower than the app's own triggers unpacking again.
        assertEquals(2, prefs.getInt("LAST_INSTALLED_VERSION", 0));
        assertEquals("1.1", prefs.getString("version_package", null));
        controller.pause().stop().destroy();

        // Clearing the recorded dialogs leaves only the second start's messages to check. Deleting
        // version.txt shows that the second start does not unpack, because the file stays missing
        // until the stored code is lowered.
        ShadowDialog.reset();
        version.delete();
        launch();
        assertFalse(version.exists());
        assertFalse(showingMessages().contains("Initialisierung abgeschlossen"));

        // an older version recorded: the new one unpacks its packages again
        prefs.edit().putInt("LAST_INSTALLED_VERSION", 1).commit();
        launch();
        assertTrue(version.exists());
    }

    @Test
    public void packageWithoutFolderEntriesUnpacksIntoNewFolders() throws IOException {
        // Runs an archive with only a file entry, and no folder entries, through both unpack entry
        // points. Each must create VBMAppContent/VBMHtml itself for the file to land.
        for (int update = 0; update < 2; update++) {
            File folder = Files.createTempDirectory("config").toFile();
            File archive = new File(folder, "VBMAppContent.zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
                zip.putNextEntry(new ZipEntry("VBMAppContent/VBMHtml/seite.html"));
                zip.write("<p>Seite</p>".getBytes(StandardCharsets.UTF_8));
            }
            // the first start unpacks by folder and name, an update by the archive's file
            assertTrue(update == 0 ? ZipHelper.unpackZip(folder.getPath() + File.separator, archive.getName()) : ZipHelper.unpackZip(archive));
            assertTrue(new File(folder, "VBMAppContent/VBMHtml/seite.html").isFile());
        }
    }

    /** Changes the unpacked menu config and builds the navigation from it anew. */
    static void editConfig(MainActivity activity, String from, String to) throws IOException {
        // The from text must occur in the file exactly as written, spaces included. Otherwise
        // replace changes nothing and the test runs on the old config.
        Path config = activity.getFilesDir().toPath().resolve("VBM_config/VBMAppCore/menu_config.json");
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
        // Reading the config again under the core package name makes the edited styles and tracker
        // settings take effect on the running activity.
        NavigationHelper.reinit(activity, activity.getString(R.string.VBM_Core_Name));
    }

    @Test
    public void refusedLicenceEndsTheActivityAndTheCheckerIsDestroyed() {
        ActivityController<MainActivity> controller = launch();
        AlertDialog licence = latestAlert();
        // Under this test setup, the licence check ends with a refusal shown as the latest alert.
        assertEquals("Diese App ist auf diesem Gerät nicht lizenziert.", message(licence));
        // The checker is fetched before the click, so it can still be inspected after the activity
        // is destroyed. Its destroyed field then shows that destruction released it.
        Object checker = controller.get().licenseHelper.getLicenseChecker();

        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue((Boolean) ReflectionHelpers.getField(checker, "destroyed"));
    }

    @Test
    public void drawerListsTheConfigEntriesAndShowsEachPicked() throws IOException {
        MainActivity activity = launch().get();
        ListView drawer = activity.mDrawerList;
        assertEquals(TITLES.length, drawer.getAdapter().getCount());
        // The drawer background is the styles' background colour, and row titles are white on it.
        assertEquals(Color.parseColor("#1E5A96"), ((ColorDrawable) drawer.getBackground()).getColor());
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());

        // The first five entries show fragments tagged by kind: two HTML pages, then three lists,
        // where config and SQLite lists share the ListFragment tag.
        String[] tags = {"HtmlFragment", "HtmlFragment", "ListFragment", "ListFragment", "ListFragment"};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(TITLES[i], drawer.getAdapter().getItem(i));
            pick(activity, i);
            assertEquals(tags[i], shownEntry(activity).getTag());
            assertEquals(TITLES[i], activity.getSupportActionBar().getTitle().toString());
        }

        // Picking Quiz starts QuizActivity with the entry title as extra. The bar title stays at
        // the last shown entry, Glossar.
        pick(activity, 5);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Quiz", quiz.getStringExtra("title"));
        assertEquals("Glossar", activity.getSupportActionBar().getTitle().toString());

        // styles without a background colour: the drawer is light grey
        editConfig(activity, "\"BackgroundColor\": \"#1E5A96\"", "\"BackgroundColor\": \"\"");
        // The running activity keeps its drawer colour, so a fresh launch is needed to read the
        // edited style.
        assertEquals(Color.LTGRAY, ((ColorDrawable) launch().get().mDrawerList.getBackground()).getColor());
    }

    /** The drawer settles as it is drawn; a test has no drawing, so it moves the drawer on. */
    static boolean drawerOpenAfterHome(MainActivity activity) {
        // The home item toggles the drawer. Ten steps of 100 ms, each followed by computeScroll,
        // let the slide finish before the state is read.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.mDrawerLayout.computeScroll();
        }
        return activity.mDrawerLayout.isDrawerOpen(activity.mDrawerList);
    }

    @Test
    public void homeTogglesTheDrawerAndBackWalksBackToTheEnd() {
        MainActivity activity = launch().get();
        // The second home press closes the drawer that the first one opened.
        assertTrue(drawerOpenAfterHome(activity));
        assertFalse(drawerOpenAfterHome(activity));

        // Back pops the picked entries in reverse order down to the start entry. One more back
        // then finishes the activity.
        pick(activity, 2);
        pick(activity, 3);
        activity.onBackPressed();
        // The shown fragment is the very instance navihelper returns for that position, which is
        // why assertSame is used rather than a tag check.
        assertSame(activity.navihelper.getFragmentFromConfig(2), shownEntry(activity));
        activity.onBackPressed();
        assertSame(activity.navihelper.getFragmentFromConfig(0), shownEntry(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityShowsTheSameEntry() {
        ActivityController<MainActivity> controller = launch();
        pick(controller.get(), 3);
        // the quiz opens its own activity: the recreated one shows Lexikon and starts no quiz
        pick(controller.get(), 5);
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.recreate();
        idle();
        assertEquals("Lexikon", controller.get().getSupportActionBar().getTitle().toString());
        // The new activity's navihelper returns the same fragment that is now in content_frame for
        // Lexikon's position.
        assertSame(controller.get().navihelper.getFragmentFromConfig(3), shownEntry(controller.get()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screenViewsGoToTheTrackerOfTheStylesGaCode() throws IOException {
        MainActivity activity = launch().get();
        Tracker tracker = Basicapp.getGaTracker();
        pick(activity, 3);
        // Hits are read from the tracker by reflection. Each entry shown sends a screenview hit
        // named after its title, starting with Start at launch and ending with Lexikon after the
        // pick.
        List<Map<String, String>> hits = (List<Map<String, String>>) ReflectionHelpers.getField(tracker, "hits");
        Map<String, String> first = hits.get(0);
        // The tracking id is the one named in the config styles.
        assertEquals("UA-00000000-1", first.get("&tid"));
        assertEquals("Start", first.get("&cd"));
        assertEquals("screenview", first.get("&t"));
        assertEquals("Lexikon", hits.get(hits.size() - 1).get("&cd"));

        // A reinit with unchanged settings keeps the same tracker instance. After the stored
        // ga_code preference changes, a reinit replaces it.
        NavigationHelper.reinit(activity, activity.getString(R.string.VBM_Core_Name));
        assertSame(tracker, Basicapp.getGaTracker());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ga_code", "UA-1-1").commit();
        NavigationHelper.reinit(activity, activity.getString(R.string.VBM_Core_Name));
        assertNotSame(tracker, Basicapp.getGaTracker());
        // styles that name no code keep the tracker
        tracker = Basicapp.getGaTracker();
        editConfig(activity, "\"UA-00000000-1\"", "null");
        assertSame(tracker, Basicapp.getGaTracker());
    }

    @Test
    public void bannerFollowsTheActivityAndTheInterstitialOnlyAFreshStart() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.adView_container);
        PublisherAdView banner = activity.dfpHelper.getAdView();
        // The banner is the first child of adView_container, whose background is the styles'
        // background colour.
        assertSame(banner, container.getChildAt(0));
        assertEquals(Color.parseColor("#1E5A96"), ((ColorDrawable) container.getBackground()).getColor());
        // A fresh start creates the interstitial.
        assertNotNull(ReflectionHelpers.getField(activity.dfpHelper, "interstitial"));

        // Picking an entry adds one to the banner's requests counter, so every entry shown loads a
        // new ad.
        int requests = (Integer) ReflectionHelpers.getField(banner, "requests");
        pick(activity, 2);
        assertEquals(requests + 1, (int) (Integer) ReflectionHelpers.getField(banner, "requests"));
        // Pausing and resuming the activity set and clear the banner's paused field.
        controller.pause();
        assertTrue((Boolean) ReflectionHelpers.getField(banner, "paused"));
        controller.resume();
        assertFalse((Boolean) ReflectionHelpers.getField(banner, "paused"));

        // Recreation destroys the old banner. The new activity is not a fresh start, so its helper
        // holds no interstitial.
        controller.recreate();
        assertTrue((Boolean) ReflectionHelpers.getField(banner, "destroyed"));
        assertNull(ReflectionHelpers.getField(controller.get().dfpHelper, "interstitial"));
    }
}
