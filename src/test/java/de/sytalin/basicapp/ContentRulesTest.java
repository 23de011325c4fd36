/*
 * Checks, under Robolectric and without launching the app, the rules the content screens depend
 * on: where an item's image path points, whether its detail reads from the core or the content
 * folder, how the list adapter's filter matches titles, and what text remains after HTML is
 * stripped.
 */
package de.sytalin.basicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.sytalin.basicapp.listadapters.VbmListFragmentAdapter;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.MenuConfigItemDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules that the content screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /**
     * Builds an HtmlContent item whose fields are empty except title, image and url. The trailing
     * true is the flag that decides the folder when the url carries no marker.
     */
    static MenuConfigItem item(String title, String image, String url) {
        return new MenuConfigItem(title, image, "", "", "", new MenuConfigItemDetail("HtmlContent", url, null, "", "", true));
    }

    @Test
    public void imagePathsLeadIntoTheCoreOrTheContentFolder() {
        // A bare name gains .png and the core folder. A name after the @content@ marker goes to
        // the content folder with the marker dropped. A name with an extension keeps it, and a
        // null image gives an empty path.
        assertEquals("/VBM_config/VBMAppCore/VBMUIImages/start.png", item("", "start", "").getImagePath());
        assertEquals("/VBM_config/VBMAppContent/VBMUIImages/seite.png", item("", "@content@seite", "").getImagePath());
        assertEquals("/VBM_config/VBMAppCore/VBMUIImages/bild.jpg", item("", "bild.jpg", "").getImagePath());
        assertEquals("", item("", null, "").getImagePath());
    }

    @Test
    public void contentMarkerInTheUrlDecidesTheFolderElseTheFlag() {
        // The marker alone selects the content folder. Without it, the true flag passed by item()
        // holds, even for a blank url. The four-argument constructor yields false.
        assertFalse(item("", "", "@content@glossar.sqlite").getDetail().isCore());
        assertTrue(item("", "", "lexikon.sqlite").getDetail().isCore());
        assertTrue(item("", "", " ").getDetail().isCore());
        assertFalse(new MenuConfigItemDetail("HtmlContent", "", null, "<p>x</p>").isCore());
    }

    @Test
    public void listFilterMatchesTitlesIgnoringCaseAndAlwaysSearchesTheWholeList() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<MenuConfigItem> items = new ArrayList<MenuConfigItem>();
        for (String title : new String[]{"Abrasion", "Attachment", "Karies"}) {
            items.add(item(title, "", ""));
        }
        VbmListFragmentAdapter adapter = new VbmListFragmentAdapter(context, items);
        // The filter runs its work through posted tasks, so each call is followed by idle before
        // counting. KAR matches Karies regardless of case, and tac matches inside Attachment.
        // Because an empty query brings back all three items, each filter starts from the full
        // list rather than the previous result.
        adapter.getFilter().filter("KAR");
        TestSupport.idle();
        assertEquals(1, adapter.getCount());
        adapter.getFilter().filter("tac");
        TestSupport.idle();
        assertEquals("Attachment", ((MenuConfigItem) adapter.getItem(0)).getTitle());
        adapter.getFilter().filter("");
        TestSupport.idle();
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void strippedContentKeepsTheTextWithLineBreaks() {
        // Style and script blocks are dropped with their content, and inline tags vanish. Each
        // paragraph end, div end and br becomes a newline. A detail built with no content strips
        // to an empty string.
        MenuConfigItemDetail detail = new MenuConfigItemDetail("HtmlContent", "", null,
                "<style>p{color:red}</style><p>Erste <b>Zeile</b></p><div>Zweite<br/>Dritte</div><script>x()</script>");
        assertEquals("Erste Zeile\nZweite\nDritte\n", detail.getStrippedContent());
        assertEquals("", new MenuConfigItemDetail().getStrippedContent());
    }
}
