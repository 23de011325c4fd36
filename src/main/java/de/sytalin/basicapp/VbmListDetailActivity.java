/*
 * Shows one list row full screen. It reads the title, the config and the head and foot HTML from
 * the launching intent, styles the action bar through NavigationHelper, and puts an HtmlFragment
 * into item_detail_container. When the intent carries isShareable, the options menu gets a share
 * action whose intent holds the row three ways: as HTML, as plain text, and with the title as
 * subject.
 */
package de.sytalin.basicapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;

import de.iww.goz.R;
import de.sytalin.basicapp.fragments.HtmlFragment;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.model.MenuConfigItemDetail;

/**
 * Shows one list row in an HtmlFragment (single pane). Rows of SQLite lists arrive with
 * isShareable and can be shared.
 */
public class VbmListDetailActivity extends ActionBarActivity {

    private NavigationHelper navihelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // Kept in a field because onCreateOptionsMenu reads its styles again to build the shared
        // HTML.
        navihelper = NavigationHelper.getInstance(getApplicationContext(), getString(R.string.VBM_Core_Name));
        navihelper.setActionBarStyles(getSupportActionBar(), this);
        navihelper.setActionBarTitle(getSupportActionBar(), title);

        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            HtmlFragment fragment = HtmlFragment.newInstance(intent.getParcelableExtra("config"), title,
                    intent.getStringExtra("icon"), intent.getStringExtra("cstdetailheadhtml"),
                    intent.getStringExtra("cstdetailfoothtml"));
            getFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment, "HtmlFragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the extra, the default false leaves the share menu out, and config is not read
        // here at all.
        if (getIntent().getBooleanExtra("isShareable", false)) {
            getMenuInflater().inflate(R.menu.share_menu, menu);
            ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share_menu_item));

            // When isShareable is set, config must be in the intent, since its content fills the
            // share intent below.
            MenuConfigItemDetail config = getIntent().getParcelableExtra("config");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The styles' CSS snippet goes in front, so receivers that take HTML get the same look
            // as the detail view. Other receivers fall back to EXTRA_TEXT with the stripped
            // content.
            sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, navihelper.getStyles().getCssSnippetForHtmlContent() + config.getHtmlContent());
            sendIntent.putExtra(Intent.EXTRA_TEXT, config.getStrippedContent());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
            shareActionProvider.setShareIntent(sendIntent);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
