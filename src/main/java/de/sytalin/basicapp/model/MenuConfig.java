package de.sytalin.basicapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The menu config of the core package, read by Gson: the menu entries in drawer order and the
 * styles of the navigation.
 */
public class MenuConfig {

    @SerializedName("Items")
    private ArrayList<MenuConfigItem> items = new ArrayList<MenuConfigItem>();

    @SerializedName("NavigationStyles")
    private NavigationStyles navigationStyles = new NavigationStyles();

    public ArrayList<MenuConfigItem> getItems() {
        return items;
    }

    public NavigationStyles getNavigationStyles() {
        return navigationStyles;
    }
}
