/*
 * Builds the app's main navigation from a JSON menu config. The constructor reads the config and
 * keeps its items and styles. It refreshes the analytics tracker when the configured tracking code
 * changes, then creates one fragment per menu item in the same order as the item list. One shared
 * instance is kept: getInstance builds it on the first call, and reinit replaces it. The
 * navigation styles then drive the action bar colors, the title color, the tinted menu icons and
 * the color state list for navigation text.
 */
package de.sytalin.basicapp.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.iww.goz.R;
import de.sytalin.basicapp.Basicapp;
import de.sytalin.basicapp.fragments.HtmlFragment;
import de.sytalin.basicapp.fragments.QuizStarterFragment;
import de.sytalin.basicapp.fragments.VbmListFragment;
import de.sytalin.basicapp.model.MenuConfig;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.NavigationStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class holds all methods to initialize and use the main Navigation
 *
 */
public class NavigationHelper {

    /**
     * Shared instance, null until the first getInstance or reinit call.
     */
    private static NavigationHelper instance = null;

    MenuConfig menuConfig;
    private ArrayList<MenuConfigItem> configList;
    private List<Fragment> fragmentList;
    private NavigationStyles styles;

    private Context mContext;


    /**
     * Builds the instance only when none exists, so on later calls context and file are ignored
     * and another config file needs reinit instead.
     */
    public static NavigationHelper getInstance(Context context, String file) {
        if(instance == null) {
            instance = new NavigationHelper(context, file);
        }
        return instance;
    }

    /**
     * Always builds a fresh instance from file and makes it the shared one, so later getInstance
     * calls return the new config and fragments.
     */
    public static NavigationHelper reinit(Context context, String file) {
        instance = new NavigationHelper(context, file);
        return instance;
    }

    private NavigationHelper(Context context, String file) {
        this.menuConfig = JsonHelper.readConfigFile(context, file);
        this.configList = menuConfig.getItems();
        this.styles = menuConfig.getNavigationStyles();
        this.mContext = context;

        // Google Analytics: create a new tracker when the configured code changes
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // The stored code is read before it is overwritten, so the check below compares the new
        // code with the previous run's value.
        String gaCodeOld = settings.getString("ga_code", "");

        String gaCode = styles.getGaCode();
        editor.putString("ga_code", gaCode);
        editor.commit();

        // A tracker is made only for a non-empty code, and only when no tracker exists yet or the
        // code differs from the stored one. For example, with a tracker present, old "" and a new
        // code give a new tracker, while an unchanged code keeps the existing one.
        if ((Basicapp.hasTracker() && !gaCodeOld.equals(gaCode) && gaCode != null && gaCode.length() > 0) || (!Basicapp.hasTracker() && gaCode != null && gaCode.length() > 0))  {
            Basicapp.setTracker(GoogleAnalytics.getInstance(context).newTracker(gaCode));
        }

        // Absolute path of the app's internal files directory, handed to list fragments.
        String path = context.getFilesDir().getAbsolutePath();

        fragmentList = new ArrayList<>();

        // Each detail type is matched against type strings from resources. An unmatched type still
        // adds an empty Fragment, so fragmentList stays index-aligned with configList.
        for(MenuConfigItem item: configList) {
            if (item.getDetail().getType().equals(context.getResources().getString(R.string.type_htmlcontent))) {
                fragmentList.add(HtmlFragment.newInstance(item.getDetail(), item.getTitle(), item.getImagePath(), item.getCstdetailheadhtml(), item.getCstdetailfoothtml()));
            }
            else if (item.getDetail().getType().equals(context.getResources().getString(R.string.type_listview))) {
                // A listview whose url ends in .sqlite is built from the url string together with
                // the custom head and foot HTML. Any other listview gets the whole detail object.
                if(item.getDetail().getUrl().length()>0 && item.getDetail().getUrl().endsWith(".sqlite")) {
                    fragmentList.add(VbmListFragment.newInstance(item.getDetail().getUrl(), item.getTitle(), item.getCstdetailheadhtml(), item.getCstdetailfoothtml(), path));
                }
                else {
                    fragmentList.add(VbmListFragment.newInstance(item.getDetail(), item.getTitle(), path));
                }
            }
            else if (item.getDetail().getType().equals(context.getResources().getString(R.string.type_quiz))) {
                fragmentList.add(QuizStarterFragment.newInstance(item.getDetail(), item.getTitle(), "", item.getCstdetailheadhtml(), item.getCstdetailfoothtml()));
            }
            else{ fragmentList.add(new Fragment());}
        }
    }

    public ArrayList<MenuConfigItem> getConfigList() {
        return configList;
    }

    /**
     * Returns the prebuilt fragment at position, or a new empty Fragment when that slot holds
     * null. A position outside the list throws instead of falling back.
     */
    public Fragment getFragmentFromConfig(int position) {
        Fragment fragment = null;

        if(fragmentList.get(position)!=null) {fragment = fragmentList.get(position);}
        else {fragment = new Fragment();}

        return fragment;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * getFragmentFromConfig indexes this list by menu position, so a replacement list should keep
     * the order of configList.
     */
    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    /**
     * Each style is applied only when its color string is non-empty. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public void setActionBarStyles(ActionBar actionBar, Activity main) {

        // styling
        if(menuConfig.getNavigationStyles().getBackgroundColor().length()>0){

            // The start and end colors are the same, so the gradient paints a solid dithered
            // background that is shared by the main and split bars.
            GradientDrawable gradDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(styles.getBackgroundColor()), Color.parseColor(styles.getBackgroundColor())});
            gradDraw.setDither(true);

            actionBar.setBackgroundDrawable(gradDraw);
            actionBar.setSplitBackgroundDrawable(gradDraw);
            // The stacked bar uses the separate list background color instead.
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor(menuConfig.getNavigationStyles().getListBackgroundColor())));
        }

        if (menuConfig.getNavigationStyles().getTextColor().length()>0) {
            // Looks up the platform's action_bar_title view by resource name. The lookup can find
            // no view, in which case the text color is not applied.
            TextView actionBarTitle = (TextView) main.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));

            if (actionBarTitle != null) {
                actionBarTitle.setTextColor(Color.parseColor(menuConfig.getNavigationStyles().getTextColor()));
            }
        }
    }

    public void setActionBarTitle(ActionBar actionBar, String title) {
        if(menuConfig.getNavigationStyles().getTextColor().length()>0) {
            // Puts the title in a font tag so its color comes from the config. For example, color
            // "#FF0000" and title "Home" give <font color="#FF0000">Home</font>, which
            // Html.fromHtml turns into styled text.
            actionBar.setTitle( Html.fromHtml("<font color=\""+menuConfig.getNavigationStyles().getTextColor()+"\">" + title + "</font>"));
        }
        else {
            actionBar.setTitle(title);
        }
    }

    public MenuConfig getMenuConfig() {return menuConfig;}
    public void setMenuConfig(MenuConfig menuConfig) {this.menuConfig = menuConfig;}

    public NavigationStyles getStyles() {return styles;}

    /**
     * Builds a 30x30 icon for menu item i from its image file under the files directory and wraps
     * it in a StateDrawable for state tinting. Returns null when the item's image is empty or the
     * file does not exist. The emptiness check uses getImage, while the file path comes from
     * getImagePath.
     */
    public Drawable getIcon(int i){

        Drawable icon = null;

        if(configList.get(i).getImage().length()>0 && (new File(mContext.getFilesDir().getAbsolutePath() + configList.get(i).getImagePath()).exists())) {
            // The decoded drawable is cast to BitmapDrawable so its bitmap can be scaled.
            Bitmap bitmap = ((BitmapDrawable) Drawable.createFromPath(mContext.getFilesDir().getAbsolutePath() + configList.get(i).getImagePath())).getBitmap();
            Drawable image = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
            icon = new StateDrawable(new Drawable[]{image});
        }

        return icon;
    }

    /**
     * ColorStateList uses the first row that matches, so the empty row placed last acts as the
     * default. Activated, pressed or selected views get the highlight color, and every other state
     * gets the plain text color.
     */
    public ColorStateList getNavigationColors() {

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_activated},
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_selected},
                new int[] {}  // default
        };

        int[] colors = new int[] {
                Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()),
                Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()),
                Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()),
                Color.parseColor(menuConfig.getNavigationStyles().getTextColor()),
        };

        ColorStateList tintList = new ColorStateList(states, colors);

        return tintList;
    }

    /**
     * Icon drawable tinted with the navigation text color, or the highlight color
     * while activated, checked, selected or pressed.
     */
    public class StateDrawable extends LayerDrawable{

        public StateDrawable(Drawable[] layers) {
            super(layers);
        }

        /**
         * On each state change the plain text color filter is applied first. It is then overridden
         * by the highlight color if states holds activated, checked, selected or pressed. For
         * example, {pressed} gives the highlight color, and {} gives the text color. SRC_ATOP
         * keeps the icon's alpha shape.
         */
        @Override
        protected boolean onStateChange(int[] states) {

            if(menuConfig.getNavigationStyles()!= null &&
               menuConfig.getNavigationStyles().getTextColor()!= null &&
               menuConfig.getNavigationStyles().getTextColor().length()>0) {
                super.setColorFilter(Color.parseColor(menuConfig.getNavigationStyles().getTextColor()), PorterDuff.Mode.SRC_ATOP);
            }

            if(menuConfig.getNavigationStyles()!= null &&
                    menuConfig.getNavigationStyles().getTextColorHighlight()!= null &&
                    menuConfig.getNavigationStyles().getTextColorHighlight().length()>0) {
                for (int state : states){
                    if (state == android.R.attr.state_activated ||
                        state == android.R.attr.state_checked ||
                        state == android.R.attr.state_selected ||
                        state == android.R.attr.state_pressed){
                        super.setColorFilter(Color.parseColor(menuConfig.getNavigationStyles().getTextColorHighlight()), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the framework deliver view state changes to onStateChange.
            // Otherwise the tint would never switch.
            return true;
        }

    }


}
