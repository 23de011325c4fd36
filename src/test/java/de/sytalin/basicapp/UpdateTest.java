/*
 * Tests the update check and the install flow end to end. Each test writes package archives with
 * offer() into its own temporary directory, which UpdateServer serves. The test then plays the
 * system's part by hand: runStartedCheck() and runUpdate() run the services the app started, and
 * finishDownload() with DownloadsProvider completes the downloads. Results are read from broadcast
 * intents, alert dialogs and the default shared preferences, where the installed versions and the
 * update URLs end up.
 */
package de.sytalin.basicapp;

import static de.sytalin.basicapp.TestSupport.idle;
import static de.sytalin.basicapp.TestSupport.latestAlert;
import static de.sytalin.basicapp.TestSupport.launch;
import static de.sytalin.basicapp.TestSupport.message;
import static de.sytalin.basicapp.TestSupport.showingMessages;
import static de.sytalin.basicapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import de.sytalin.basicapp.services.CheckForUpdateService;
import de.sytalin.basicapp.services.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import servers.UpdateServer;

/** Update check and install against the update server stand-in, reached as updates.example. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Fresh for each test and holds one <name>.zip per offered package. An empty directory means
     * nothing is offered.
     */
    File packages;
    UpdateServer server;
    Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        packages = Files.createTempDirectory("packages").toFile();
        server = new UpdateServer(packages, "127.0.0.1", 80);
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's server.
        server.stop();
    }

    /** Offers the bundled package name at version; a newer core renames the entry "Start". */
    void offer(String name, int version) throws IOException {
        // Core packages come from src/main/packages/core and every other package from
        // src/main/packages/content. Entry names are taken relative to that folder, so they start
        // with the package name, for example VBMAppCore/version.txt.
        Path bundled = Paths.get("src/main/packages", name.equals("VBMAppCore") ? "core" : "content");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, name + ".zip")));
             Stream<Path> files = Files.walk(bundled.resolve(name))) {
            // Files.walk returns the package folder before its contents, so each directory entry
            // comes before the files inside it. The cast lets the stream's iterator drive a
            // for-each loop.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Turns Windows path separators into the forward slashes that zip entry names use.
                String entry = bundled.relativize(file).toString().replace('\\', '/');
                // Directory entries end in "/" and get no data.
                zip.putNextEntry(new ZipEntry(Files.isDirectory(file) ? entry + "/" : entry));
                if (entry.endsWith("version.txt")) {
                    // version.txt gets only the given number, so offer("VBMAppCore", 2) makes it
                    // contain "2".
                    zip.write(Integer.toString(version).getBytes(StandardCharsets.UTF_8));
                } else if (entry.endsWith("menu_config.json")) {
                    // The replacement matches only the exact text "Title": "Start" with that
                    // spacing. It happens for any offered package whose folder holds a
                    // menu_config.json, whatever the version. The restart test expects the
                    // resulting "Neu" as the first drawer entry.
                    zip.write(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                            .replace("\"Title\": \"Start\"", "\"Title\": \"Neu\"").getBytes(StandardCharsets.UTF_8));
                } else if (!Files.isDirectory(file)) {
                    // Every other file is copied byte for byte.
                    zip.write(Files.readAllBytes(file));
                }
            }
        }
    }

    /** Cuts the offered package short, as a broken download arrives. */
    void breakOffered(String name) throws IOException {
        Path zip = new File(packages, name + ".zip").toPath();
        byte[] whole = Files.readAllBytes(zip);
        // Keeps the first half, using integer division, so a 1001-byte archive keeps 500 bytes.
        // The zip's central directory at the end is lost.
        Files.write(zip, Arrays.copyOf(whole, whole.length / 2));
    }

    /** Does the system's part: runs the check that MainActivity or the info screen asked for. */
    void runStartedCheck() {
        // getNextStartedService removes the intent from Robolectric's queue, so each call takes
        // the next service the app started.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckForUpdateService.class.getName(), check.getComponent().getClassName());
        // Flags 0 and start id 1 are passed to onStartCommand.
        CheckForUpdateService service = Robolectric.buildService(CheckForUpdateService.class, check).create().startCommand(0, 1).get();
        // The check counts as finished once the service has stopped itself. waitFor keeps the main
        // looper running until then.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Runs what was posted while the service stopped, such as the delivery of its broadcast to
        // MainActivity, before the caller looks at dialogs.
        idle();
    }

    /** The messages that the check broadcasts to MainActivity. */
    List<Intent> checkBroadcasts() {
        final List<Intent> received = new ArrayList<Intent>();
        // The receiver is registered before the service starts, so the first broadcast cannot be
        // missed. Each call adds another receiver for the rest of the test, but each one fills
        // only its own list. TestBasicapp clears the LocalBroadcastManager instance, so receivers
        // do not carry over into the next test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("VBM_update_event"));
        // Passes false for the no-update flag, as the start check does, so this check only
        // broadcasts and the test reads the result from the intent.
        Intent check = new Intent(app, CheckForUpdateService.class).putExtra("show_result_for_no_update", false);
        Robolectric.buildService(CheckForUpdateService.class, check).create().startCommand(0, 1);
        // Returns as soon as one broadcast has arrived, without waiting for the service to stop.
        waitFor(() -> !received.isEmpty());
        return received;
    }

    String checkOutcome() {
        Intent result = checkBroadcasts().get(0);
        // When the intent has no type extra, getStringExtra gives null and the concatenation
        // writes "null". A check without an update therefore yields "no_update null".
        return result.getStringExtra("message") + " " + result.getStringExtra("type");
    }

    @Test
    public void checkAnswersFromTheServersPackages() throws IOException {
        // With the package directory still empty, the server offers nothing.
        assertEquals("no_update null", checkOutcome());
        offer("VBMAppCore", 1);
        offer("VBMAppContent", 2);
        // The core offered at 1 is not newer than the installed one, which the info screen shows
        // as "1", but the content at 2 is.
        assertEquals("update_available update_content", checkOutcome());
        offer("VBMAppCore", 2);
        // When both packages are newer, the reported type is the core. The content's URL is still
        // stored.
        assertEquals("update_available update_core", checkOutcome());
        assertEquals("http://updates.example/files/VBMAppContent.zip",
                PreferenceManager.getDefaultSharedPreferences(app).getString("update_url_content", ""));
        offer("VBMAppContent", 1);
        // The content at 1 is no longer newer, and the core alone is reported.
        assertEquals("update_available update_core", checkOutcome());
        assertEquals("http://updates.example/files/VBMAppCore.zip",
                PreferenceManager.getDefaultSharedPreferences(app).getString("update_url_core", ""));
        // an installed version as new as the offered one
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("version_core", "2").commit();
        assertEquals("no_update null", checkOutcome());
        // Once the server is down, the check cannot see content 3 and reports no update rather
        // than a failure.
        server.stop();
        offer("VBMAppContent", 3);
        assertEquals("no_update null", checkOutcome());
    }

    @Test
    public void infoScreenShowsTheVersionsAndItsCheckReportsNoUpdate() {
        MainActivity activity = launch().get();
        // Drops the start check that launch() started, so the next started service is the one the
        // info screen asks for.
        shadowOf(app).clearStartedServices();
        Menu menu = activity.toolbar.getMenu();
        assertEquals("Info", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The info item only starts SettingsActivity, so the test builds that activity itself from
        // the intent.
        Intent info = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, info).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The app version reads "1.1". The bundled core and content packages are both at "1".
        assertEquals("1.1", screen.findPreference("version_package").getSummary().toString());
        assertEquals("1", screen.findPreference("version_core").getSummary().toString());
        assertEquals("1", screen.findPreference("version_content").getSummary().toString());

        // Calls the listener directly, as a tap would. The settings screen finishes itself before
        // the check runs.
        screen.findPreference("check_update").getOnPreferenceClickListener().onPreferenceClick(screen.findPreference("check_update"));
        assertTrue(settings.isFinishing());
        runStartedCheck();
        // This check reports even when there is no update, unlike the silent start check.
        assertTrue(showingMessages().contains("Es ist kein Update verfügbar."));
    }

    @Test
    public void startCheckStaysSilentWithoutUpdateAndAsksWithOne() throws IOException {
        ActivityController<MainActivity> first = launch();
        // peek leaves the intent in the queue, so runStartedCheck can still take it.
        Intent check = shadowOf(app).peekNextStartedService();
        assertFalse(check.getBooleanExtra("show_result_for_no_update", true));
        runStartedCheck();
        assertFalse(showingMessages().contains("Es ist kein Update verfügbar."));
        // Ends the first activity so that the second launch starts a new start check of its own.
        first.pause().stop().destroy();
        offer("VBMAppContent", 2);
        MainActivity activity = launch().get();
        runStartedCheck();
        assertTrue(showingMessages().contains("Ein Update ist verfügbar. Jetzt installieren?"));

        // Empties the queue so that the assertNull below shows that the negative button started no
        // service.
        shadowOf(app).clearStartedServices();
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(showingMessages().contains("Ein Update ist verfügbar. Jetzt installieren?"));
        assertNull(shadowOf(app).getNextStartedService());

        // Shows the dialog directly for a content update. Its positive button has to start
        // UpdateService with that type and show the progress dialog.
        activity.showUpdateAvailableDialog(UpdateService.UPDATE_CONTENT);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(UpdateService.UPDATE_CONTENT, update.getStringExtra("type"));
        assertTrue(activity.progressDialog.isShowing());
    }

    /** The download system's files, as DownloadManager.openDownloadedFile reads them. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * Maps download ids to the files that finishDownload fetched. Only successful downloads
         * get an entry.
         */
        static final Map<Long, File> FILES = new HashMap<Long, File>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last path segment is read as the download id, so a URI ending in /7 opens
            // FILES.get(7L), read-only.
            return ParcelFileDescriptor.open(FILES.get(Long.parseLong(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. The other methods below return null
            // or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Does the download system's part for the download asked for last: fetches it, or lets it fail. */
    void finishDownload(boolean success) throws IOException {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Stays -1 when the download system has no queued download.
        long id = -1;
        Cursor queued = downloads.query(new DownloadManager.Query());
        // Keeps the id of the last row the cursor returns.
        while (queued.moveToNext()) {
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        queued.close();
        // The request Robolectric kept for that id carries the URI the app asked to download.
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        if (success) {
            File file = File.createTempFile("download", ".zip");
            // Fetches over HTTP from UpdateServer. Whatever offer() or breakOffered() last wrote
            // to the archive is what the app receives.
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            DownloadsProvider.FILES.put(id, file);
        }
        // The file and the status are set before the broadcast, because the app's receiver reads
        // both when the broadcast arrives.
        shadow.setStatus(success ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        // The same broadcast the system sends when a download ends. The idle() after it delivers
        // it to the app.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /**
     * Runs the UpdateService the app started and checks its type. It does not wait, because the
     * service only asks for a download, and finishDownload completes it later.
     */
    void runUpdate(String type) {
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(type, update.getStringExtra("type"));
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
    }

    @Test
    public void updateInstallsBothPackagesAndRestartsOnTheNewMenu() throws IOException {
        // Registers DownloadsProvider under the authority "downloads" so that opening a finished
        // download reads from FILES.
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        // the core alone: no content download follows, so the install completes after the core
        offer("VBMAppCore", 2);
        offer("VBMAppContent", 1);
        ActivityController<MainActivity> first = launch();
        runStartedCheck();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runUpdate(UpdateService.UPDATE_CORE);
        // it arrives broken: the update fails, and its retry installs the whole archive
        breakOffered("VBMAppCore");
        finishDownload(true);
        // A failed install closes the progress dialog before it offers the retry.
        assertFalse(first.get().progressDialog.isShowing());
        assertEquals("Update fehlgeschlagen, erneut versuchen?", message(latestAlert()));
        // Writes the core archive whole again before the retry downloads it.
        offer("VBMAppCore", 2);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runUpdate(UpdateService.UPDATE_CORE);
        finishDownload(true);
        // The retry installed core version 2 and stored it in the preferences.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("version_core", ""));
        assertFalse(first.get().progressDialog.isShowing());
        assertEquals("Das Update wurde installiert, die App startet neu.", message(latestAlert()));
        // Ends the first activity before the second round launches a new one.
        first.pause().stop().destroy();

        // Now both the core at 3 and the content at 2 are newer, so one update downloads both,
        // core first.
        offer("VBMAppCore", 3);
        offer("VBMAppContent", 2);
        MainActivity activity = launch().get();
        activity.showUpdateAvailableDialog(UpdateService.UPDATE_CORE);
        runStartedCheck();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runUpdate(UpdateService.UPDATE_CORE);

        // The first completed download installs the core, and the second installs the content.
        finishDownload(true);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("version_core", ""));
        finishDownload(true);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("version_content", ""));
        assertFalse(activity.progressDialog.isShowing());
        AlertDialog complete = latestAlert();
        assertEquals("Das Update wurde installiert, die App startet neu.", message(complete));

        // Accepting the completion dialog finishes the activity and starts MainActivity again with
        // the restart extra set to true.
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("restart", false));
        // Empties the queue so the assertNull at the end sees only services the restarted activity
        // started. A restart starts no update check.
        shadowOf(app).clearStartedServices();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The rewritten menu_config.json from offer() gives the installed core's first entry the
        // title "Neu".
        assertEquals("Neu", restarted.mDrawerList.getAdapter().getItem(0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failedDownloadOffersARetryOfTheSameType() throws IOException {
        offer("VBMAppContent", 2);
        MainActivity activity = launch().get();
        runStartedCheck();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runUpdate(UpdateService.UPDATE_CONTENT);

        // A failed download gets no file. Only the status and the broadcast tell the app about it.
        finishDownload(false);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Update fehlgeschlagen, erneut versuchen?", message(latestAlert()));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // the retry's archive arrives broken: that fails the same way
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        // Cut short before finishDownload fetches it, so the retry receives the broken archive.
        breakOffered("VBMAppContent");
        // The retry starts another UpdateService with the same content type.
        runUpdate(UpdateService.UPDATE_CONTENT);
        finishDownload(true);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Update fehlgeschlagen, erneut versuchen?", message(latestAlert()));
    }
}
