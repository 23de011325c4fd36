/*
 * Hosts the app's menu-driven screens. On creation it compares the stored install version and
 * checks the content folders to decide whether to rebuild the app configuration, then loads the
 * menu through NavigationHelper, sets up the toolbar, drawer and ads, and shows the entry at
 * currentPosition. Drawer taps and searches go through selectItem, which swaps a fragment into
 * content_frame and pushes it onto the back stack that BackStackListener watches. Update checks
 * run in services whose local broadcasts UpdateReceiver turns into dialogs. Those dialogs and
 * their listeners share this activity's dialog and progressDialog fields.
 */
package de.sytalin.basicapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;

import de.iww.goz.R;
import de.sytalin.basicapp.fragments.HtmlFragment;
import de.sytalin.basicapp.fragments.QuizStarterFragment;
import de.sytalin.basicapp.fragments.VbmListFragment;
import de.sytalin.basicapp.helpers.DFPHelper;
import de.sytalin.basicapp.helpers.JsonHelper;
import de.sytalin.basicapp.helpers.LicenseHelper;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.listadapters.MenuListAdapter;
import de.sytalin.basicapp.model.MenuConfig;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.NavigationStyles;
import de.sytalin.basicapp.quiz.QuizActivity;
import de.sytalin.basicapp.services.CheckForUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    /**
     * Created in setNavigationDrawer; onPostCreate and onConfigurationChanged use it only in
     * drawer mode.
     */
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * When set, onPrepareOptionsMenu clears the menu once on pre-Honeycomb devices and then resets
     * the flag.
     */
    private boolean refreshMenu = false;
    private final static int DRAWER_NAVIGATION = 1;
    private final static int TAB_NAVIGATION = 2;
    /**
     * onCreate assigns the mode before any view setup; back handling, menus, saved state and
     * searchItem branch on it.
     */
    private int current_navigation = TAB_NAVIGATION;

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;

    MenuConfig menuConfig;
    /**
     * Menu entries in drawer order; the same position indexes this list and is passed to
     * getFragmentFromConfig.
     */
    ArrayList<MenuConfigItem> configList;

    List<Fragment> fragmentList;

    NavigationHelper navihelper;
    DFPHelper dfpHelper;

    MenuListAdapter mMenuAdapter;

    Toolbar toolbar;
    /**
     * When true, onCreate rebuilds the app files on every start, whatever the stored version.
     */
    private boolean developermode = false;
    /**
     * Saved as false in onSaveInstanceState, so a first creation loads the interstitial ad but a
     * recreation does not.
     */
    private boolean showAd = true;
    private int selectedTab = 0;
    /**
     * Index of the entry last shown in content_frame; it is saved and restored so that onCreate
     * reselects it. Opening a quiz entry leaves it unchanged.
     */
    private int currentPosition = 0;
    /**
     * Absolute paths under the app's internal files directory; if either folder is missing,
     * onCreate re-extracts the content.
     */
    private String appCoreFolder;
    private String appContentFolder;
    /**
     * Shared with the update click listeners and UpdateReceiver, which replace, relabel or dismiss
     * it; onDestroy dismisses the last one stored.
     */
    ProgressDialog progressDialog;
    /**
     * Holds only the most recently shown alert dialog; each show method overwrites it, so the
     * receiver and onDestroy dismiss only that one.
     */
    AlertDialog dialog;

    LicenseHelper licenseHelper;

    /**
     * Registered for VBM_update_event in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored first because showAd decides on the interstitial and currentPosition picks the
        // first screen further down; missing keys give true, 0 and 0.
        if (savedInstanceState != null) {
            showAd = savedInstanceState.getBoolean("showAd", true);
            selectedTab = savedInstanceState.getInt("selectedTab", 0);
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        }

        licenseHelper = new LicenseHelper(this);
        licenseHelper.checkLicense();

        boolean restart = getIntent().getBooleanExtra("restart", false);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        String menuFile = getResources().getString(R.string.VBM_Core_Name);
        String contentFile = getResources().getString(R.string.VBM_Content_Name);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        boolean updateFiles = false;

        // 0 means no version has been recorded yet, as on a first start or after data was cleared.
        int lastVersionCode = sharedPrefs.getInt("LAST_INSTALLED_VERSION", 0);

        String PackageVersion = "unknown";
        int PackageVersionCode = 0;
        // If the lookup fails, the name stays unknown and the code stays 0; a first start then
        // still rebuilds the files, because the stored value is also 0.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            PackageVersion = pInfo.versionName;
            PackageVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: stored 12 with installed 13 rebuilds; stored 13 with installed 13 does not;
        // stored 0 always rebuilds.
        if (lastVersionCode == 0 || lastVersionCode < PackageVersionCode) {
            updateFiles = true;
        }
        Log.i("PackageVersion", PackageVersion);
        Log.i("PackageVersionCode", String.valueOf(PackageVersionCode));
        Log.i("lastVersionCode", String.valueOf(lastVersionCode));

        editor.putString("version_package", PackageVersion);
        editor.commit();

        appCoreFolder = getApplicationContext().getFilesDir().getAbsolutePath() + getString(R.string.VBM_Core_Path);
        appContentFolder = getApplicationContext().getFilesDir().getAbsolutePath() + getString(R.string.VBM_Content_Path);

        File coreFolder = new File(appCoreFolder);
        File contentFolder = new File(appContentFolder);

        // The progress dialog closes as soon as initAppConfig returns. The version code is stored
        // only after that, so an exception during initialization keeps the old value and the next
        // start tries again.
        if (!coreFolder.exists() || !contentFolder.exists() || updateFiles || developermode) {
            progressDialog = ProgressDialog.show(this, "Initialisierung", "App wird initialisiert!");
            JsonHelper.initAppConfig(this, menuFile, contentFile);
            progressDialog.dismiss();
            showInitCompleteDialog();
            editor.putInt("LAST_INSTALLED_VERSION", PackageVersionCode);
            editor.commit();

            // Uses reinit after rewriting the files and on a restart; getInstance is used only
            // otherwise.
            navihelper = NavigationHelper.reinit(getApplicationContext(), menuFile);
        } else if (restart) {
            navihelper = NavigationHelper.reinit(getApplicationContext(), menuFile);
        } else {
            navihelper = NavigationHelper.getInstance(getApplicationContext(), menuFile);
        }

        // Registered before the update check is started, so the check's result broadcast already
        // finds a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("VBM_update_event"));

        // A restart follows a completed update, so no new check is started then.
        if (!restart) {
            Intent serviceIntent = new Intent(getApplicationContext(), CheckForUpdateService.class);
            serviceIntent.putExtra("show_result_for_no_update", false);
            getApplicationContext().startService(serviceIntent);
        }
        menuConfig = navihelper.getMenuConfig();
        configList = navihelper.getConfigList();

        if (!navihelper.getStyles().isAndroidtabnavigation()) {
            current_navigation = DRAWER_NAVIGATION;
        } else {
            current_navigation = DRAWER_NAVIGATION;
        }

        // Must precede every findViewById below.
        setContentView(R.layout.drawer_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Has to run before setNavigationDrawer, which reads the support action bar.
        setSupportActionBar(toolbar);
        setNavigationDrawer();

        navihelper.setActionBarStyles(getSupportActionBar(), this);

        // Must exist before selectItem runs below, because selectItem calls reloadAd on it.
        dfpHelper = new DFPHelper();
        // Color.parseColor throws IllegalArgumentException on an empty or malformed color string,
        // so an empty one leaves the container as it is, as the drawer setup does.
        if (navihelper.getStyles().getBackgroundColor().length() > 0) {
            findViewById(R.id.adView_container).setBackgroundColor(Color.parseColor(navihelper.getStyles().getBackgroundColor()));
        }
        // The banner is always requested; the interstitial is requested only when showAd survived
        // restoration as true.
        dfpHelper.loadAdViewBanner(navihelper.getStyles().getDfpZone(), (ViewGroup) findViewById(R.id.adView_container), this);
        if (showAd) {
            dfpHelper.loadAdViewInterstitial(navihelper.getStyles().getDfpZone(), this);
        }

        // currentPosition is 0 on a fresh start and the saved entry after a recreation.
        if (current_navigation == DRAWER_NAVIGATION) {
            selectItem(currentPosition);
        }

        // configList.get(0) requires at least one menu entry.
        if (Basicapp.hasTracker()) {
            Basicapp.getGaTracker().setScreenName(configList.get(0).getTitle());
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Shows the menu entry at position. A quiz entry opens QuizActivity and leaves the fragment,
     * back stack and currentPosition untouched. Any other entry replaces content_frame, goes onto
     * the back stack, and updates the drawer check, the title and the ad.
     */
    public void selectItem(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = navihelper.getFragmentFromConfig(position);

        if (Basicapp.hasTracker()) {
            Basicapp.getGaTracker().setScreenName(configList.get(position).getTitle());
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The tag lets onBackPressed find an HtmlFragment by name; list fragments get ListFragment
        // and any other type gets unknown.
        String FragmentType = "unknown";
        if (fragment instanceof VbmListFragment) {
            FragmentType = "ListFragment";
        } else if (fragment instanceof HtmlFragment) {
            FragmentType = "HtmlFragment";
        } else if (fragment instanceof QuizStarterFragment) {
            Intent quizIntent = new Intent(getApplicationContext(), QuizActivity.class);
            // REORDER_TO_FRONT brings an already running QuizActivity forward instead of stacking
            // another instance.
            quizIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            quizIntent.putExtra("config", configList.get(position).getDetail());
            quizIntent.putExtra("title", configList.get(position).getTitle());

            mDrawerList.setItemChecked(0, true);

            mDrawerLayout.closeDrawer(mDrawerList);
            startActivity(quizIntent);
            return;
        }
        currentPosition = position;
        fragmentTransaction.replace(R.id.content_frame, fragment, FragmentType);
        // Each selection adds one entry: a start plus two taps makes three, and the third Back
        // press then leaves zero, so BackStackListener finishes the activity.
        fragmentTransaction.addToBackStack(null);
        // Keeps the fragment instance across configuration changes instead of having it recreated.
        fragment.setRetainInstance(true);
        fragmentTransaction.commit();

        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(position, true);

        navihelper.setActionBarTitle(getSupportActionBar(), configList.get(position).getTitle());

        // Each navigation reloads the banner ad.
        dfpHelper.reloadAd();

        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * Needs menuConfig, navihelper and the toolbar already installed as support action bar;
     * onCreate calls it once.
     */
    private void setNavigationDrawer() {

        // Shows the home button that the drawer toggle uses as its indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Locate DrawerLayout in content_frame layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Locate ListView in content_frame layout
        mDrawerList = (ListView) mDrawerLayout.findViewById(R.id.listview_drawer);

        mMenuAdapter = new MenuListAdapter(getApplicationContext(), menuConfig);

        // Set the list's adapter and click listener
        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        NavigationStyles styles = navihelper.getStyles();
        // An empty color string falls back to LTGRAY; a non-empty one must be parseable by
        // Color.parseColor.
        if (styles.getBackgroundColor().length() > 0) {
            mDrawerList.setBackgroundColor(Color.parseColor(styles.getBackgroundColor()));
        } else {
            mDrawerList.setBackgroundColor(Color.LTGRAY);
        }

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new MainDrawerToggle(this, this, mDrawerLayout, R.string.drawer_open,
            R.string.drawer_close);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Finish the activity once the back stack is empty
        FragmentManager fm = getFragmentManager();
        fm.addOnBackStackChangedListener(new BackStackListener(this));
    }

    /**
     * Opens entry position and preselects articleId in it. In tab mode the fragment receives the
     * selection and the tab is switched; otherwise selectItem(position, articleId) does the work.
     */
    public void searchItem(int position, String articleId) {
        if (current_navigation == TAB_NAVIGATION) {

            Fragment item = navihelper.getFragmentFromConfig(position);

            if (item instanceof VbmListFragment) {
                // An empty id skips the lookup; only a non-negative index is preselected.
                if (articleId.length() > 0) {
                    int listitemPosition = ((VbmListFragment) item).getListItemByName(articleId);
                    if (listitemPosition >= 0) {
                        ((VbmListFragment) item).preselectItem(listitemPosition);
                    }
                }
            }

            navihelper.setActionBarTitle(getSupportActionBar(), configList.get(position).getTitle());
            getSupportActionBar().setSelectedNavigationItem(position);
        } else {
            selectItem(position, articleId);
        }
    }

    /**
     * If you are using a ListView for the Drawer the items position on the
     * view/list must be the item number, in the Menu_config, as the position
     * passed to this method is.
     *
     * @param position
     * @param articleId
     */
    public void selectItem(int position, String articleId) {
        // Falls back to selectItem(position) unless the entry is a list fragment and an id is
        // given; that fallback also covers quiz entries.
        Fragment item = navihelper.getFragmentFromConfig(position);
        mDrawerLayout.closeDrawer(mDrawerList);
        if (item instanceof VbmListFragment && articleId.length() > 0) {
            currentPosition = position;
            int listitemPosition = ((VbmListFragment) item).getListItemByName(articleId);
            if (listitemPosition >= 0) {
                ((VbmListFragment) item).preselectItem(listitemPosition);
            }

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Uses the same tag and back stack handling as selectItem(int), but this path sends no
            // tracker hit and does not reload the ad.
            fragmentTransaction.replace(R.id.content_frame, item, "ListFragment");
            fragmentTransaction.addToBackStack(null);
            item.setRetainInstance(true);
            fragmentTransaction.commit();

            // Highlight the selected item, update the title, and close the
            // drawer
            mDrawerList.setItemChecked(position, true);

            navihelper.setActionBarTitle(getSupportActionBar(), configList.get(position).getTitle());
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            selectItem(position);
        }
    }

    /**
     * Linear search that returns the position of the first entry whose title equals title, or -1
     * when no entry matches.
     */
    public int getItemPositionByTitle(String title) {
        for (MenuConfigItem v : configList) {
            if (v.getTitle().equals(title)) {
                return configList.indexOf(v);
            }
        }
        return -1;
    }

    /**
     * Adds one overflow-only entry whose click opens SettingsActivity; returning true lets the
     * menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu Items for activity
        MenuItem item = menu.add(R.string.info);
        item.setOnMenuItemClickListener(new SettingsMenuItemListener(this));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (current_navigation == TAB_NAVIGATION) {
            return super.onOptionsItemSelected(item);
        } else {
            // Toggle the drawer when the app icon is tapped
            switch (item.getItemId()) {
                // In drawer mode the home button opens a closed drawer and closes an open one.
                case android.R.id.home:
                    if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                // The home case has no break, so control falls through and the superclass also
                // receives the item; its result is returned.
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Back is taken by the first of these that applies: an HtmlFragment that can go back, then in
     * tab mode a return to tab 0, then a back stack pop. Only when the back stack is empty does
     * the default handling run.
     */
    @Override
    public void onBackPressed() {
        boolean ignore = false;
        // Found through the tag that selectItem gives HtmlFragment entries.
        Fragment activeFragment = this.getFragmentManager().findFragmentByTag("HtmlFragment");
        // When that fragment can go back, this method does nothing further.
        if (activeFragment instanceof HtmlFragment && ((HtmlFragment) activeFragment).canGoBack()) {
            ignore = true;
        }

        if (!ignore && current_navigation == TAB_NAVIGATION) {
            if (getSupportActionBar().getSelectedNavigationIndex() > 0) {
                getSupportActionBar().setSelectedNavigationItem(0);
                ignore = true;
            }
        }

        // Pops the entries itself, as the platform's Activity.onBackPressed does; a host whose
        // Activity.onBackPressed only finishes (Robolectric) would skip them otherwise.
        if (!ignore && !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current_navigation == DRAWER_NAVIGATION) {
            // Aligns the drawer indicator with the drawer's restored open or closed state.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (current_navigation == DRAWER_NAVIGATION) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        // set actionbar style according to NavigationStyles
        navihelper.setActionBarStyles(getSupportActionBar(), this);
        // Refresh menu
        invalidateOptionsMenu();

        // Reloads the ad for the new configuration only when an ad view exists.
        if (dfpHelper.getAdView() != null) {
            dfpHelper.reloadAd();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // refresh menu for specific SDK versions
        if (refreshMenu && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            menu.clear();
            refreshMenu = false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (current_navigation == TAB_NAVIGATION) {
            // The tab index is saved only in tab mode; onCreate reads it back into selectedTab.
            outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
        }
        outState.putInt("currentPosition", currentPosition);
        // Always false, so a recreated activity skips the interstitial that its first creation
        // loaded.
        outState.putBoolean("showAd", false);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cannot be cancelled, so OK must be pressed; that relaunches the app with restart set.
     */
    final void showUpdateCompleteDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setMessage(R.string.update_install_end).setTitle(R.string.update);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new RestartClickListener(this));

        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button starts UpdateService for type and shows a progress dialog; cancel only
     * closes the dialog.
     */
    final void showUpdateAvailableDialog(final String type) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setMessage(R.string.update_available).setTitle(R.string.start_update);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new UpdateAvailableClickListener(this, type));
        // Set other dialog properties
        builder.setNegativeButton(R.string.cancel, new UpdateAvailableCancelListener(this));
        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as the update-available dialog, here offering a retry for type.
     */
    final void showUpdateFailedDialog(final String type) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setMessage("Update fehlgeschlagen, erneut versuchen?").setTitle(R.string.start_update);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new UpdateFailedClickListener(this, type));
        // Set other dialog properties
        builder.setNegativeButton(R.string.cancel, new UpdateFailedCancelListener(this));
        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown from onCreate after initAppConfig; it cannot be cancelled, and OK only dismisses it.
     */
    private void showInitCompleteDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setMessage("Initialisierung abgeschlossen").setTitle("Intialisierung");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new InitCompleteClickListener(this));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * UpdateReceiver shows it only when a no-update broadcast asks for it; OK only dismisses it.
     */
    final void showNoUpdateDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setMessage(R.string.no_update).setTitle("Update");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new NoUpdateClickListener(this));
        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle hook here checks getAdView for null before using it.
        if (dfpHelper.getAdView() != null) {
            dfpHelper.getAdView().resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would keep referring to a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // Dismissing open dialogs keeps their windows from leaking when the activity goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dfpHelper.getAdView() != null) {
            dfpHelper.getAdView().destroy();
        }
        super.onDestroy();
        // The license checker is released after super.onDestroy; both the helper and its checker
        // are null-checked first.
        if (licenseHelper != null && licenseHelper.getLicenseChecker() != null) {
            licenseHelper.getLicenseChecker().onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the ad before super.onPause, the reverse of onResume, which resumes it after
        // super.onResume.
        if (dfpHelper.getAdView() != null) {
            dfpHelper.getAdView().pause();
        }
        super.onPause();
    }
}
