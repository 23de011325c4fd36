/*
 * Shows a list of menu items, loaded either from a parcelled config or from an SQLite file, and
 * opens the chosen item's detail. In two-pane layouts the detail is swapped into a side container
 * as an HtmlFragment; in single-pane layouts a VbmListDetailActivity is started instead. The
 * lifecycle callbacks share currentPosition, preselectedItem and savedState so the selection
 * survives view rebuilds, and in SQLite mode an action-bar search filters the adapter while a
 * share action follows the selected item. selectItem is the one place that shows an item, sends
 * the share intent and reports to analytics.
 */
package de.sytalin.basicapp.fragments;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.analytics.HitBuilders;

import de.iww.goz.R;
import de.sytalin.basicapp.Basicapp;
import de.sytalin.basicapp.VbmListDetailActivity;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.helpers.SQLiteHelper;
import de.sytalin.basicapp.listadapters.VbmListFragmentAdapter;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.MenuConfigItemDetail;
import de.sytalin.basicapp.model.NavigationStyles;

import java.util.ArrayList;

public class VbmListFragment extends ListFragment {


    // view object of this fragment
    private View mainView;



    // config object
    private MenuConfigItemDetail config;

    // position
    private int currentPosition;
    
    /**
     * Pending selection set by preselectItem; -1 means none. onCreateView uses it ahead of any
     * restored position and then resets it to -1, so it is applied once.
     */
    private int preselectedItem = -1;

    // is the list used for two pane view
    private boolean mTwoPane;

    // for lists in two pane view we need to save the state
    private Bundle savedState;

    /**
     * Stays null until onCreateOptionsMenu builds the share menu (two-pane SQLite lists only), so
     * share updates sent before that are dropped by setShareIntent.
     */
    private ShareActionProvider mShareActionProvider;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * True when the "sqlitedb" argument is non-empty; it turns on search, sharing and the
     * "isShareable" extra.
     */
    private boolean isSqliteList;

    /**
     * Full, unfiltered list read once in onCreate; positions stored in currentPosition index into
     * this list, not into the filtered adapter view.
     */
    private ArrayList<MenuConfigItem> listItems;
    
    String title;

    private NavigationStyles styles;

    /**
     * Last text typed into the search view; reported with analytics when an item is opened or the
     * search is closed, and cleared whenever the filter is reset.
     */
    String searchTerm = "";

    /**
     * factory for use in non sqlite mode
     * @param config menu config item detail
     * @param title
     * @param filepath
     */
    public static VbmListFragment newInstance(Parcelable config, String title, String filepath) {
        // Leaves "sqlitedb" unset, so getItems takes the config branch and reads the items from
        // the parcelled config.
        VbmListFragment fragment = new VbmListFragment();

        Bundle args = new Bundle();
        args.putParcelable("config",config);
        args.putString("title",title);
        args.putString("filepath",filepath);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * factory for use in sqlite mode
     * @param sqlitedb
     * @param title
     * @param cstdetailheadhtml
     * @param cstdetailfoothtml
     * @param filepath
     */
    public static VbmListFragment newInstance(String sqlitedb, String title, String cstdetailheadhtml, String cstdetailfoothtml, String filepath) {
        // A "sqlitedb" value prefixed with "@content@" makes getItems read from the content folder
        // rather than the core folder under filepath.
        VbmListFragment fragment = new VbmListFragment();

        Bundle args = new Bundle();

        args.putString("sqlitedb",sqlitedb);
        args.putString("title",title);
        args.putString("cstdetailheadhtml",cstdetailheadhtml);
        args.putString("cstdetailfoothtml",cstdetailfoothtml);
        args.putString("filepath",filepath);

        fragment.setArguments(args);

        return fragment;
    }


    VbmListFragmentAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("ListFragment", "onCreate called " + title);

        // The mode is fixed here from the arguments; getItems applies the same non-null, non-empty
        // test, so both agree on which source is used.
        String sqlitedb = getArguments().getString("sqlitedb");
        if ((sqlitedb != null) && (sqlitedb.length()>0)) {

            isSqliteList = true;

        } else {

            isSqliteList = false;

        }

        // getItems needs getArguments, which is only set after a factory has run, so a fragment
        // built with the bare constructor and no arguments cannot load items.
        listItems = getItems();

        title = getArguments().getString("title");

        // The adapter wraps listItems; search filtering changes what the ListView shows but leaves
        // listItems and its indexes untouched.
        adapter = new VbmListFragmentAdapter(getActivity(), listItems);
        setListAdapter(adapter);

        // Styles are kept in a field because selectItem and onCreateOptionsMenu use them later for
        // share HTML and icon colours.
        styles = NavigationHelper.getInstance(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.VBM_Core_Name)).getStyles();

        }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // mainView.findViewById(R.id.item_detail_container) = DOM element exists only in two pane view

            // during startup, we have to manually put the selection state on the listview

            if (mTwoPane) {

                setActivateOnItemClick(true);
                // Restores the visible check mark for the position chosen in onCreateView, which
                // has already loaded that item's detail.
                getListView().setItemChecked(currentPosition, true);
                getListView().setSelection(currentPosition);

                // An empty colour string means no custom background; any other value is handed to
                // Color.parseColor.
                if (styles.getListBackgroundColor().length()>0) {

                    getListView().setBackgroundColor(Color.parseColor(styles.getListBackgroundColor()));

                }

                // check the orientation, for anything but landscape we set the list layout weight to 2

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {


                    // Width 0 with weight 2 lets the LinearLayout share space by weight;
                    // onConfigurationChanged switches between weights 2 and 1 as the orientation
                    // changes.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);

                    getListView().setLayoutParams(param);

                }

            } else {


                // Single-pane path reads the styles again rather than using the field; only the
                // list background is applied.
                NavigationStyles styles = NavigationHelper.getInstance(getActivity(), getActivity().getResources().getString(R.string.VBM_Core_Name)).getStyles();

                if (styles.getListBackgroundColor().length()>0) {

                    getListView().setBackgroundColor(Color.parseColor(styles.getListBackgroundColor()));

                }

            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated before the two-pane check, because that check looks for the detail container
        // inside this view.
        mainView = inflater.inflate(R.layout.list_fragment, container, false);

        Log.d("ListFragment", "onCreateView called " + title);


        // reselect the old selected navigation item and we reselect the last selected item in the list

        if (savedInstanceState != null) {

            // Written by onSaveInstanceState; 0 when the key is absent.
            currentPosition = savedInstanceState.getInt("selectedItem", 0);

        }

        // check if we are on a two pane layout
        if (mainView.findViewById(R.id.item_detail_container) != null) {

            // Two-pane mode depends only on whether the inflated layout contains
            // item_detail_container, so the layout resource chosen for the device decides it.
            mTwoPane = true;

        } else {

            mTwoPane = false;

        }

        // A savedState already held in memory from onDestroyView wins over the copy in the
        // instance-state bundle.
        if (savedInstanceState != null && savedState == null) {


            savedState = savedInstanceState.getBundle("VBM_LISTSTATE");

        }

        // reset the list filter and the search term


        adapter.getFilter().filter("");

        // Search is cleared on every view rebuild, so the adapter shows the full list and
        // positions match listItems again.
        searchTerm = "";

        // Order of choices: a pending preselection, then any remembered position above 0 (which in
        // single-pane mode starts the detail activity again), then, in two-pane only, the position
        // from the instance state, from savedState, or 0. For example, a fresh two-pane view with
        // no state ends at currentPosition 0 and shows the first item's detail.
        if (preselectedItem >= 0) {

            currentPosition = preselectedItem;
            // get throws if the preselected position is past the end of listItems.
            selectItem(listItems.get(currentPosition));

            preselectedItem = -1;

        } else if (currentPosition > 0) {

            selectItem(listItems.get(currentPosition));

        } else {

            if (savedInstanceState != null && mTwoPane) {

                selectItem(listItems.get(currentPosition));

            } else if (savedState != null && mTwoPane) {

                // remembers the list selection position and restores it from saved state
                currentPosition = savedState.getInt("position");

                selectItem(listItems.get(currentPosition));

            } else if (savedInstanceState == null && mTwoPane) {

                currentPosition = 0;
                selectItem(listItems.get(currentPosition));

            }
        }




        return mainView;

    }


    @Override
    public void onListItemClick(ListView  l, View  v, int  position, long  id){

        super.onListItemClick(l,v,position,id);

        // The item comes from the filtered view, so position may differ from its index in the full
        // list.
        MenuConfigItem c = (MenuConfigItem) l.getItemAtPosition(position);

        // Collapsing the search item fires the collapse listener, which clears the filter, so the
        // full list comes back before the check mark is set.
        if (searchMenuItem != null) searchMenuItem.collapseActionView();

        // Maps the filtered row back to the full list by title: if the filter shows only one row
        // whose item is fifth in the full list, position is 0 but realPosition is 4.
        int realPosition = getListItemByName(c.getTitle());

        l.setItemChecked(realPosition, true);

        currentPosition=realPosition;

        selectItem(c);

        getListView().smoothScrollToPosition(currentPosition);

    }

    @Override public void onResume() {

        super.onResume();

        // Re-applies the check mark, since the ListView may have lost it while the fragment was
        // paused.
        getListView().setItemChecked(currentPosition, true);

    }


    /**
     * Shows an item in the layout's own way, then sends analytics; every click, preselection and
     * restore in this class goes through here.
     */
    private void selectItem(MenuConfigItem c) {

        if (mTwoPane) {

            HtmlFragment fragment = HtmlFragment.newInstance(c.getDetail(), c.getTitle(), c.getImagePath(), c.getCstdetailheadhtml(), c.getCstdetailfoothtml());

            FragmentTransaction transaction = getActivity().getFragmentManager().
                    beginTransaction();

            // replace with a fixed tag means each selection swaps out the previous detail fragment
            // instead of stacking another.
            transaction.replace(R.id.item_detail_container, fragment, "HtmlFragment");

            transaction.commit();


                if (isSqliteList) {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");


                    // EXTRA_HTML_TEXT is added only from Jelly Bean on, where that constant
                    // exists; older devices share plain text and subject only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, styles.getCssSnippetForHtmlContent() + c.getDetail().getHtmlContent());

                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, c.getDetail().getStrippedContent());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, c.getTitle());
                    setShareIntent(sendIntent);

                }

        } else {

            Intent myIntent = new Intent(getActivity(), VbmListDetailActivity.class);
            // CLEAR_TOP makes an already running detail activity, and anything above it, get
            // cleared instead of piling new copies on the stack.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("config", c.getDetail());
            myIntent.putExtra("title", c.getTitle());
            myIntent.putExtra("icon", c.getImagePath());
            myIntent.putExtra("cstdetailheadhtml", c.getCstdetailheadhtml());
            myIntent.putExtra("cstdetailfoothtml", c.getCstdetailfoothtml());

            if (isSqliteList) {

                // Only SQLite items are marked shareable; config items go without the extra.
                myIntent.putExtra("isShareable",true);
            }

            startActivity(myIntent);

        }

        if (Basicapp.hasTracker()) {

            Basicapp.getGaTracker().setScreenName(c.getTitle());
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

            // A search keyword event is sent only when an item is opened while a search term is
            // still set.
            if (searchTerm.length()>0) {

                Basicapp.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Suche")
                        .setAction("Keyword")
                        .setLabel(searchTerm)
                        .setValue(1)
                        .build());

            }

        }
    }


    public VbmListFragment() {

    }

    /**
     * Negative positions are ignored, so an earlier valid preselection is kept; the value takes
     * effect the next time onCreateView runs.
     */
    public void preselectItem(int position) {

        if (position >= 0) this.preselectedItem = position;

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(getTag(), "CONFIG CHANGE");

        super.onConfigurationChanged(newConfig);

        // Only two-pane layouts change the list weight: 2 in portrait, 1 otherwise, matching the
        // portrait case in onViewCreated.
        if (mTwoPane) {

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);

                getListView().setLayoutParams(param);

            } else {

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

                getListView().setLayoutParams(param);

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the position in memory while the view is gone, for example when the fragment sits
        // on the back stack, so onCreateView can restore it.
        savedState = saveState();
    }

    private Bundle saveState() { /* called either from onDestroyView() or onSaveInstanceState() */
        Bundle state = new Bundle();
        state.putInt("position", currentPosition);
        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { /* called before the fragment may be destroyed */
        // Stores the bundle held since the view was destroyed if there is one, otherwise a fresh
        // one built from currentPosition.
        outState.putBundle("VBM_LISTSTATE", (savedState != null) ? savedState : saveState());
        outState.putInt("selectedItem", currentPosition);
        super.onSaveInstanceState(outState);

    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all, and through it the search and share
        // actions.
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Search is offered only for SQLite lists.
        if (isSqliteList) {

            // The search view is only built when the host is an ActionBarActivity, so its themed
            // context matches the action bar.
            if (getActivity() instanceof ActionBarActivity) {

                ActionBarActivity activity = (ActionBarActivity) getActivity();

                searchView = new SearchView(activity.getSupportActionBar()

                        .getThemedContext());
                searchView.setQueryHint(getString(R.string.search));
            }

            searchMenuItem = menu.add(Menu.NONE, Menu.NONE, 1, getString(R.string.search));
            Drawable d = getResources().getDrawable(R.drawable.ic_action_search);
            d.setColorFilter(Color.parseColor(styles.getTextColor()), PorterDuff.Mode.SRC_ATOP);
            searchMenuItem.setIcon(d)
            .setActionView(searchView)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // The text field inside the platform SearchView is found by its framework id so its
            // colour can match the action-bar text colour.
            int id = getActivity().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText et = (EditText) searchView.findViewById(id);
            et.setTextColor(Color.parseColor(styles.getTextColor()));


            // Filtering runs on every keystroke as well as on submit; both update searchTerm.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.getFilter().filter(query);
                    searchTerm = query;

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    adapter.getFilter().filter(newText);
                    searchTerm = newText;

                    return true;
                }
            });


            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {


                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {

                    if (Basicapp.hasTracker()) {

                        Basicapp.getGaTracker().setScreenName(title);
                        Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

                        Basicapp.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("UI")
                                .setAction("Button_Klick")
                                .setLabel("Suche")
                                .build());
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (Basicapp.hasTracker()) {

                        Basicapp.getGaTracker().setScreenName(title);
                        Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

                        Basicapp.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Suche")
                                .setAction("Keyword")
                                .setLabel(searchTerm)
                                .setValue(1)
                                .build());
                    }

                    // Closing the search resets the adapter to the full list, which
                    // onListItemClick relies on when it maps rows back by title.
                    adapter.getFilter().filter("");
                    searchTerm = "";

                    return true;
                }
            });

        }

        // Sharing needs both a two-pane layout and SQLite data; single-pane lists share from the
        // detail activity through the "isShareable" extra.
        if (mTwoPane && isSqliteList) {


            inflater.inflate(R.menu.share_menu, menu);
            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share_menu_item);

            // Fetch and store ShareActionProvider
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

                    if (Basicapp.hasTracker()) {

                        Basicapp.getGaTracker().setScreenName(title);
                        Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

                        Basicapp.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("UI")
                                .setAction("Button_Klick")
                                .setLabel("Teilen")
                                .build());

                    }

                    // Returning false adds nothing beyond the analytics event to the share step.
                    return false;
                }
            });

            // Builds the first share intent from the item already selected, since selectItem may
            // have run before the provider existed and its intent was dropped.
            MenuConfigItem c = (MenuConfigItem) getListView().getItemAtPosition(currentPosition);

            // Create and set share intent
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, styles.getCssSnippetForHtmlContent() + c.getDetail().getHtmlContent());

            }

            sendIntent.putExtra(Intent.EXTRA_TEXT, c.getDetail().getStrippedContent());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, c.getTitle());

            setShareIntent(sendIntent);


        }
   }


    /**
     * @param title item name as string
     * @return item position in list as int
     */
    public int getListItemByName(String title) {

        // Reads the items again from the source each call, for SQLite a fresh database read,
        // rather than using listItems.
        ArrayList<MenuConfigItem> items = getItems();

        for (MenuConfigItem item : items) {

            // Returns the position of the first item whose title matches, so duplicate titles all
            // resolve to the earliest one; -1 if none match.
            if (item.getTitle().equals(title)) return items.indexOf(item);

        }

        return -1;
    }

    /**
     * check if raw items or sqlite items are used and return them as list
     * @return list items
     */
    private ArrayList<MenuConfigItem> getItems() {

        ArrayList<MenuConfigItem> items = new ArrayList<MenuConfigItem>();

        String sqlite_db = getArguments().getString("sqlitedb");
        if ((sqlite_db != null) && (sqlite_db.length()>0)) {

            String cstdetailheadhtml = getArguments().getString("cstdetailheadhtml");
            String cstdetailfoothtml = getArguments().getString("cstdetailfoothtml");

            // Missing header or footer HTML becomes an empty string before it goes to
            // SQLiteHelper.
            if (cstdetailfoothtml == null) cstdetailfoothtml = "";
            if (cstdetailheadhtml == null) cstdetailheadhtml = "";

            // e.g. @content@knoten0.db => read from VBM_config/VBMAppContent...
            boolean isCoreList = true;

            String subpath = "/VBM_config/VBMAppCore/VBMSQLite/";


            if (sqlite_db.contains("@content@")) {


                // replace removes every occurrence of the marker in the name, not only a leading
                // one.
                sqlite_db = sqlite_db.replace("@content@","");

                isCoreList = false;
                subpath = "/VBM_config/VBMAppContent/VBMSQLite/";

            }


            String items_db = getArguments().getString("filepath") + subpath + sqlite_db;

            items = SQLiteHelper.getConfigItemsFromSqliteDB(items_db, cstdetailheadhtml, cstdetailfoothtml, isCoreList);

        } else {

            // Config mode also stores the parcelled config in the field before reading its list
            // items.
            config = getArguments().getParcelable("config");
            items = config.getListItems();

        }

        return items;

    }

    /**
     * Does nothing until the share provider exists, so calls from selectItem before the menu is
     * built have no effect.
     */
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }


}
