/*
 * Reads menu entries and generic rows from SQLite files. getConfigItemsFromSqliteDB reads the list
 * table of a given file path. The two query methods first find a menu item by title in the shared
 * NavigationHelper config, then map its .sqlite url to a file under the app's content or core
 * folder and query that file. Rows of the list table become MenuConfigItems with an HtmlContent
 * detail, while querySqlite returns each row as a map from column name to value. Each call opens,
 * reads and closes its own database.
 */
package de.sytalin.basicapp.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.iww.goz.R;
import de.sytalin.basicapp.model.MenuConfigItem;
import de.sytalin.basicapp.model.MenuConfigItemDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteHelper {

    /**
     * Table and columns read by both menu item methods. The column order gives the item text,
     * detail, detailpur and image.
     */
    public static String TABLENAME = "list";
    public static String[] SQLITECOLUMNS = new String[]{"item", "detail", "detailpur", "image"};

    /**
     * @param fileName
     * @return items
     */
    public static ArrayList<MenuConfigItem> getConfigItemsFromSqliteDB(String fileName, String cstDetailHead, String cstDetailFoot, boolean isCore){

        // Turns every row of the list table in fileName into a menu item that carries the given
        // custom head and foot HTML. An empty table yields an empty list.
        ArrayList<MenuConfigItem> items = new ArrayList<MenuConfigItem>();
        MenuConfigItem item = null;
        MenuConfigItemDetail configItemDetail;
        String itemText = "";
        String itemDetail = "";
        String itemDetailPur = "";
        String itemImage = "";

        // The file is opened read-write; a missing or unreadable file throws instead of returning
        // an empty list.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);

        Cursor c = db.query(TABLENAME, SQLITECOLUMNS, null, null, null, null, null);

        while (c.moveToNext()) {
            itemText = c.getString(c.getColumnIndex(SQLITECOLUMNS[0]));
            itemDetail = c.getString(c.getColumnIndex(SQLITECOLUMNS[1]));
            itemDetailPur = c.getString(c.getColumnIndex(SQLITECOLUMNS[2]));
            itemImage = c.getString(c.getColumnIndex(SQLITECOLUMNS[3]));

            // Non-core images get the @content@ marker, the same marker the query methods strip
            // from urls to choose the content folder.
            if (!isCore){
                itemImage = "@content@"+itemImage;
            }
            item = new MenuConfigItem(itemText, itemImage, "", cstDetailHead, cstDetailFoot, null);
            // The detail type is always HtmlContent. The detail and detailpur columns become its
            // text fields, and isCore is passed along.
            configItemDetail = new MenuConfigItemDetail("HtmlContent", "", null, itemDetail, itemDetailPur, isCore);
            item.setDetail(configItemDetail);
            items.add(item);
        }

        c.close();
        db.close();

        return items;
    }

    /**
     * Finds the first menu item whose title equals configItem and reads up to limitusercount rows
     * from its SQLite file. The result is empty when no title matches or the url does not end in
     * .sqlite.
     */
    public static ArrayList<MenuConfigItem> queryMenuConfigItems(Context context, String configItem, String sortByColumn, int limitusercount){

        // If the shared NavigationHelper was already built from another file, that config is
        // searched, not the core one named here.
        ArrayList<MenuConfigItem> listOfMenuItems = NavigationHelper.getInstance(context, context.getString(R.string.VBM_Core_Name)).getConfigList();

        // From Config Item to fetch Content from
        MenuConfigItem item = null;
        MenuConfigItem configItemFromDb = null;
        MenuConfigItemDetail itemDetail = null;
        ArrayList<MenuConfigItem> configItemList = new ArrayList<MenuConfigItem>();

        String subPath = "";

        // Fetch current config from JsonHelper
        for(MenuConfigItem item_config : listOfMenuItems){
            if (item_config.getTitle().equals(configItem)){
                item = item_config;
                break;
            }
        }

        if(item!=null) {

            // Check the url (Core or ContentRelated)
            String url = item.getDetail().getUrl();

            if(url.endsWith(".sqlite")) {

                boolean isCore = false;

                if(url.contains("@content@")){
                    subPath = "/VBM_config/VBMAppContent/VBMSQLite/";
                    url = url.replace("@content@", "");
                }
                else {
                    isCore=true;
                    subPath = "/VBM_config/VBMAppCore/VBMSQLite/";
                }

                // With no sort column the rows come in random order through SQLite's Random().
                // Otherwise sortByColumn is used as the raw ORDER BY text.
                String sortOrder = "Random()";
                if(!(sortByColumn == null || sortByColumn.trim().length() == 0)){
                    sortOrder = sortByColumn;
                }

                // Open Database from subPath
                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getFilesDir().getAbsolutePath() + subPath + url, null, SQLiteDatabase.OPEN_READWRITE);

                    // limitusercount becomes the LIMIT clause, so a value of 10 returns at most 10
                    // rows.
                    Cursor c = db.query(TABLENAME, SQLITECOLUMNS, null, null, null, null, sortOrder, Integer.toString(limitusercount));

                    while (c.moveToNext()) {
                        String itemText = c.getString(c.getColumnIndex(SQLITECOLUMNS[0]));
                        String itemDetailText = c.getString(c.getColumnIndex(SQLITECOLUMNS[1]));
                        String itemDetailPur = c.getString(c.getColumnIndex(SQLITECOLUMNS[2]));
                        String itemImage = c.getString(c.getColumnIndex(SQLITECOLUMNS[3]));

                        if (!isCore){
                            itemImage = "@content@"+itemImage;
                        }

                        configItemFromDb = new MenuConfigItem(itemText, itemImage, "", item.getCstdetailheadhtml(), item.getCstdetailfoothtml(), null);

                        itemDetail = new MenuConfigItemDetail("HtmlContent", "", null, itemDetailText, itemDetailPur, isCore);
                        configItemFromDb.setDetail(itemDetail);
                        configItemList.add(configItemFromDb);
                    }
                    // Close Database
                    c.close();
                    db.close();

            }else{
                Log.e("SQLITEHELPER","Item ist nicht vom Typ SQLite");
            }
        }
        return configItemList;

    }

    /**
     * Same title lookup and folder choice as queryMenuConfigItems, but it queries any table and
     * returns raw column values. The where text is used as the whole selection with no bound
     * arguments. sortByColumn must not be null, because equalsIgnoreCase is called on it.
     */
    public static List<HashMap<String, String>> querySqlite(Context context, String configItem, String tableName, String[] columns, String where, String argument, String groupBy, String sortByColumn, String limit){

        ArrayList<MenuConfigItem> listOfMenuItems = NavigationHelper.getInstance(context, context.getString(R.string.VBM_Core_Name)).getConfigList();

        // From Config Item to fetch Content from
        MenuConfigItem item = null;
        List<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();

        String subPath = "";

        // Fetch current config from JsonHelper
        for(MenuConfigItem item_config : listOfMenuItems){
            if (item_config.getTitle().equals(configItem)){
                item = item_config;
                break;
            }
        }

        if(item!=null) {

            // Check the url (Core or ContentRelated)
            String url = item.getDetail().getUrl();
            String fileName = "";

            if(url.endsWith(".sqlite")) {

                if(url.contains("@content@")){
                    subPath = "/VBM_config/VBMAppContent/VBMSQLite/";
                    fileName = url.replace("@content@", "");
                }
                else {
                    subPath = "/VBM_config/VBMAppCore/VBMSQLite/";
                    fileName = url;
                }

                SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getFilesDir().getAbsolutePath() + subPath + fileName, null, SQLiteDatabase.OPEN_READWRITE);
                // A sortByColumn of "random", in any case, becomes Random(). Any other value is
                // used as the ORDER BY text.
                Cursor c = db.query(tableName, columns,  where, null, null, null, ( sortByColumn.equalsIgnoreCase("random") ? "Random()" : sortByColumn ), limit);

                Log.d("RESULT", ""+c.getCount());

                while(c.moveToNext()){
                    HashMap<String, String> content = new HashMap<String, String>();
                    // Values are read by result position i, which matches the order of columns,
                    // and stored under the requested column name. For example, columns
                    // {"item","image"} give maps keyed item and image.
                    for(int i = 0; i < columns.length; i++){
                        content.put(columns[i], c.getString(i));
                    }
                    resultData.add(content);
                }
                c.close();
                db.close();
            }else{
                Log.e("SQLITEHELPER","Item ist nicht vom Typ SQLite");
            }
        }
        return resultData;
    }


}
