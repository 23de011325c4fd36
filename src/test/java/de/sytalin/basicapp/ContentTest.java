/*
 * Drives a launched MainActivity under Robolectric through the bundled content. It covers HTML
 * entries in the web view, and config and SQLite lists whose rows open in VbmListDetailActivity
 * or, on wide screens, beside the list. It also covers search and sharing, opening an entry by its
 * title, and the JavaScript bridge that pages call. The small helpers reach the shown fragment's
 * web view, its last loaded HTML and its list. Entry picking and the shown fragment come from
 * MainActivityTest, while launching, idling and alert reading come from TestSupport.
 */
package de.sytalin.basicapp;

import static de.sytalin.basicapp.MainActivityTest.pick;
import static de.sytalin.basicapp.MainActivityTest.shownEntry;
import static de.sytalin.basicapp.TestSupport.idle;
import static de.sytalin.basicapp.TestSupport.latestAlert;
import static de.sytalin.basicapp.TestSupport.launch;
import static de.sytalin.basicapp.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import de.iww.goz.R;
import de.sytalin.basicapp.fragments.VBMWebInterface;
import de.sytalin.basicapp.fragments.VbmListFragment;
import de.sytalin.basicapp.quiz.QuizActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * An HTML entry's fragment has the WebView as its root view, so this cast fails for any other
     * kind of fragment.
     */
    static WebView webView(Fragment fragment) {
        return (WebView) fragment.getView();
    }

    /**
     * Returns the HTML of the last loadDataWithBaseURL call. Entries that load a page by URL are
     * read with getLastLoadedUrl instead.
     */
    static String shownHtml(Fragment fragment) {
        return shadowOf(webView(fragment)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Valid only while a list entry is shown; for an HTML entry the cast fails.
     */
    static ListView rows(MainActivity activity) {
        return ((VbmListFragment) shownEntry(activity)).getListView();
    }

    /**
     * setup takes the activity through create, start, resume and visible. idle then runs the
     * posted fragment work, so the detail pane exists before the test reads it.
     */
    static VbmListDetailActivity openDetail(Intent intent) {
        VbmListDetailActivity detail = Robolectric.buildActivity(VbmListDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /**
     * The detail pane lives in item_detail_container, both in VbmListDetailActivity and, on wide
     * screens, in MainActivity beside the list.
     */
    static Fragment detailPane(android.app.Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.item_detail_container);
    }

    @Test
    public void htmlEntriesShowTheirContentOrTheirPageAndBackGoesThroughThePageHistory() {
        MainActivity activity = launch().get();
        String folder = "file://" + activity.getFilesDir().getAbsolutePath() + "/VBM_config/";
        Fragment start = shownEntry(activity);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView(start)).getLastLoadDataWithBaseURL();
        // The start entry is loaded as data with the core folder as base URL, so relative links
        // and images inside it resolve against the unpacked core package.
        assertEquals(folder + "VBMAppCore/", load.baseUrl);
        assertTrue(load.data.contains("<style>body{font-family:sans-serif;color:#1E1E1E}"));
        assertTrue(load.data.contains("<h1>Willkommen</h1><p>Diese App bündelt"));
        assertTrue(load.data.contains("Bild zeigen</a></p><p><small>Stand: Version 1"));
        VBMWebInterface bridge = (VBMWebInterface) shadowOf(webView(start)).getJavascriptInterface("vbmapp");
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/VBM_config/VBMAppCore/", bridge.getContentPath());
        // the app's own pages open in the view, pages from elsewhere in the browser
        WebViewClient links = shadowOf(webView(start)).getWebViewClient();
        // Returning false lets the web view load the page itself. Returning true means the
        // activity handled the link, here by starting a view intent that carries the URL.
        assertFalse(links.shouldOverrideUrlLoading(webView(start), folder + "VBMAppContent/VBMHtml/unterseite.html"));
        assertTrue(links.shouldOverrideUrlLoading(webView(start), "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());

        pick(activity, 1);
        Fragment page = shownEntry(activity);
        ShadowWebView pageView = shadowOf(webView(page));
        // An entry that names a page loads the file by URL, not as data.
        assertEquals(folder + "VBMAppContent/VBMHtml/seite.html", pageView.getLastLoadedUrl());
        // While the web view can go back, back moves within its history and keeps the same
        // fragment. Only when it cannot does back return to the previous entry.
        pageView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, pageView.getGoBackInvocations());
        assertSame(page, shownEntry(activity));
        pageView.setCanGoBack(false);
        activity.onBackPressed();
        assertSame(start, shownEntry(activity));
    }

    @Test
    public void configListRowOpensInTheDetailActivity() {
        MainActivity activity = launch().get();
        pick(activity, 2);
        ListView list = rows(activity);
        // The Liste entry has two rows from the config. On a narrow screen, a row click starts the
        // detail activity instead of filling a pane.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VbmListDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Config rows carry isShareable false, unlike the SQLite rows tested below.
        assertFalse(intent.getBooleanExtra("isShareable", false));
        VbmListDetailActivity detail = openDetail(intent);
        // The detail activity takes the row title as its bar title and shows the row's HTML in its
        // pane.
        assertEquals("Zweiter Eintrag", detail.getSupportActionBar().getTitle().toString());
        assertTrue(shownHtml(detailPane(detail)).contains("<h1>Zweiter Eintrag</h1><p>Text des zweiten Eintrags.</p>"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreenShowsTheRowBesideTheList() throws Exception {
        MainActivity activity = launch().get();
        pick(activity, 2);
        // With the sw600dp qualifier, the two-pane layout shows the first row beside the list as
        // soon as the entry opens. A row click then replaces that pane and starts no activity.
        assertTrue(shownHtml(detailPane(activity)).contains("Text des ersten Eintrags."));

        shadowOf(rows(activity)).performItemClick(1);
        idle();
        assertTrue(shownHtml(detailPane(activity)).contains("Text des zweiten Eintrags."));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a SQLite list shares the row shown beside it
        pick(activity, 3);
        shadowOf(rows(activity)).performItemClick(1);
        idle();
        assertTrue(shownHtml(detailPane(activity)).contains("Verbindungselement"));
        // The share intent's subject is the title of the row shown, Attachment for the second
        // Lexikon row.
        assertEquals("Attachment", sharedBy(activity).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** What the share item of the activity's menu shares. */
    static Intent sharedBy(Context context) throws Exception {
        // The support library's ActivityChooserModel keeps one model per history file. Asking it,
        // by reflection, for share_history.xml returns the model behind the share item, and its
        // intent is what sharing would send.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Object chooser = ReflectionHelpers.callStaticMethod(model, "get",
                ClassParameter.from(Context.class, context), ClassParameter.from(String.class, "share_history.xml"));
        return ReflectionHelpers.callInstanceMethod(chooser, "getIntent");
    }

    @Test
    public void sqliteListsFilterBySearchAndTheirRowsCanBeShared() throws Exception {
        MainActivity activity = launch().get();
        pick(activity, 4);
        // The lists are filled from their SQLite files: Glossar shows two rows and Lexikon three.
        assertEquals(2, rows(activity).getAdapter().getCount());
        pick(activity, 3);
        ListView list = rows(activity);
        assertEquals(3, list.getAdapter().getCount());

        Menu menu = activity.toolbar.getMenu();
        // The search item is the last item of the toolbar menu while a list entry is shown.
        MenuItem search = menu.getItem(menu.size() - 1);
        assertEquals("Suche", search.getTitle().toString());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // setQuery without submitting filters as typed, and each change needs idle before the
        // count is read. Clearing the query restores all three rows.
        searchView.setQuery("tac", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        searchView.setQuery("", false);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        search.collapseActionView();
        // The tracker's recorded hits are read by reflection. After the search closes, the third
        // hit from the end carries the label Suche and the last one the action Keyword.
        List<Map<String, String>> hits = ReflectionHelpers.getField(Basicapp.getGaTracker(), "hits");
        assertEquals("Suche", hits.get(hits.size() - 3).get("&el"));
        assertEquals("Keyword", hits.get(hits.size() - 1).get("&ea"));

        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // SQLite rows are shareable. The detail's share intent has the title as subject, the
        // stripped content with its trailing newline as text, and the styled content as HTML text.
        assertTrue(intent.getBooleanExtra("isShareable", false));
        VbmListDetailActivity detail = openDetail(intent);
        assertTrue(shownHtml(detailPane(detail)).contains("<h1>Lexikon</h1><p>Erkrankung der Zahnhartsubstanz.</p>"));
        Intent share = sharedBy(detail);
        assertEquals("Karies", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Erkrankung der Zahnhartsubstanz.\n", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).endsWith("</style><p>Erkrankung der Zahnhartsubstanz.</p>"));
    }

    @Test
    public void entryOpensByTitleWithItsRowPreselected() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // An unknown title gives -1. Titles are looked up in drawer order, so Lexikon is at
        // position 3.
        assertEquals(-1, activity.getItemPositionByTitle("Nirgends"));
        int lexikon = activity.getItemPositionByTitle("Lexikon");
        assertEquals(3, lexikon);

        // searchItem shows the entry, and when one of its rows has the given title it also opens
        // that row in the detail activity. With an unknown row title, as for Glossar below, only
        // the list is shown.
        activity.searchItem(lexikon, "Karies");
        idle();
        assertEquals("Lexikon", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Karies", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));

        activity.searchItem(activity.getItemPositionByTitle("Glossar"), "Unbekannt");
        idle();
        assertEquals("Glossar", activity.getSupportActionBar().getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the quiz opens its own activity: the recreated one shows Glossar and starts no quiz
        activity.searchItem(activity.getItemPositionByTitle("Quiz"), "");
        idle();
        assertEquals(QuizActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Recreation keeps the last entry shown as a fragment. Because the quiz ran in its own
        // activity, nothing is started again.
        controller.recreate();
        idle();
        assertEquals("Glossar", controller.get().getSupportActionBar().getTitle().toString());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void pageBridgeAnswersFromTheBundledData() throws Exception {
        MainActivity activity = launch().get();
        VBMWebInterface bridge = (VBMWebInterface) shadowOf(webView(shownEntry(activity))).getJavascriptInterface("vbmapp");

        // Counting the active databases before and after the query shows that querySqlite closes
        // the database it opens.
        int open = ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
        // The result is a JSON array of objects keyed by the requested columns. Two Lexikon rows
        // come back, the second with item Attachment.
        JSONArray core = new JSONArray(bridge.querySqlite("Lexikon", "list", "item,detailpur", "2", "item"));
        assertEquals(open, ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size());
        assertEquals(2, core.length());
        assertEquals("Attachment", core.getJSONObject(1).getString("item"));
        assertEquals("Abnutzung der Zahnhartsubstanz durch Reibung.", core.getJSONObject(0).getString("detailpur"));
        // Glossar holds only two rows, so asking for five returns both.
        assertEquals(2, new JSONArray(bridge.querySqlite("Glossar", "list", "item", "5", "random")).length());

        // getRandomEntry returns a JSON array capped by the requested count. Glossar's entries
        // come keyed by Title.
        assertEquals(1, new JSONArray(bridge.getRandomEntry("Lexikon", "", 1)).length());
        JSONArray glossar = new JSONArray(bridge.getRandomEntry("Glossar", "item", 5));
        assertEquals("Kontaktpunkt", glossar.getJSONObject(1).getString("Title"));
        // A title that names no database gives an empty JSON array from both calls rather than an
        // error.
        assertEquals("[]", bridge.getRandomEntry("Nirgends", "", 1));
        assertEquals("[]", bridge.querySqlite("Nirgends", "list", "item", "1", "item"));

        bridge.showToast("Hallo");
        assertEquals("Hallo", ShadowToast.getTextOfLatestToast());
        assertEquals("de.iww.goz", bridge.getPackageName());

        // The popup image is sized to 70 percent of the shorter screen side. On a 320 by 470
        // screen, for example, the width is (int) (320 * 0.7f) = 224.
        bridge.popupImage("VBMUIImages/start.png");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals((int) (Math.min(screen.x, screen.y) * 0.7f),
                ((ImageView) popup.findViewById(R.id.img_popup)).getDrawable().getIntrinsicWidth());
        // an image that is not there shows nothing
        bridge.popupImage("VBMUIImages/fehlt.png");
        assertSame(popup, ShadowDialog.getLatestDialog());

        // terminateQuiz asks before leaving. The negative button keeps the activity, while the
        // positive one finishes it.
        bridge.terminateQuiz();
        AlertDialog leave = latestAlert();
        assertEquals("Möchten Sie das Quiz wirklich verlassen?", message(leave));
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        bridge.terminateQuiz();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
