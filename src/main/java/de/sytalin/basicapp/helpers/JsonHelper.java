package de.sytalin.basicapp.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import de.iww.goz.R;
import de.sytalin.basicapp.model.MenuConfig;
import de.sytalin.basicapp.quiz.model.Quiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks the bundled configuration and reads its JSON files.
 */
public class JsonHelper {

    /** Name of the menu config inside the core package folder. */
    public static String MENU_CONFIG_FILE = "menu_config.json";

    /**
     * Copies the bundled packages menuFile.zip and contentFile.zip from the assets into
     * VBM_config/ and unpacks them there; each zip holds its own top folder.
     */
    public static void initAppConfig(Context context, String menuFile, String contentFile) {
        String path = context.getFilesDir().getAbsolutePath() + context.getString(R.string.VBM_Config_Path);
        new File(path).mkdirs();

        for (String zipFile : new String[]{menuFile + ".zip", contentFile + ".zip"}) {
            try {
                InputStream in = context.getAssets().open(zipFile);
                OutputStream out = new FileOutputStream(path + zipFile);
                try {
                    FileHelper.copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
                ZipHelper.unpackZip(path, zipFile);
                new File(path + zipFile).delete();
            } catch (IOException e) {
                Log.e("JSONHELPER", "Paket " + zipFile + " nicht entpackt", e);
            }
        }
    }

    /**
     * Reads the menu config from the unpacked package folder named file.
     */
    public static MenuConfig readConfigFile(Context context, String file) {
        String path = context.getFilesDir().getAbsolutePath() + context.getString(R.string.VBM_Config_Path) + file + File.separator + MENU_CONFIG_FILE;
        try {
            return new Gson().fromJson(FileHelper.readFile(path), MenuConfig.class);
        } catch (IOException e) {
            Log.e("JSONHELPER", "Menü-Konfiguration fehlt: " + path, e);
            return new MenuConfig();
        }
    }

    /**
     * @return the quiz in the JSON file at path, or null if it cannot be read
     */
    public static Quiz readQuizFromJSON(String path) {
        try {
            return new Gson().fromJson(FileHelper.readFile(path), Quiz.class);
        } catch (IOException e) {
            Log.e("JSONHELPER", "Quiz fehlt: " + path, e);
            return null;
        }
    }
}
