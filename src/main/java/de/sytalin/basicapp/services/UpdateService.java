/*
 * Downloads and installs core and content update packages through the system DownloadManager,
 * using URLs that RequestTask stored earlier. onCreate clears old downloads and registers a
 * DownloadCompleteReceiver. onStartCommand picks core or content from the type extra and queues
 * the first download. The receiver drives the rest by calling back into startDownload,
 * moveDownloadedFile and the message methods. Results go out as local "VBM_update_event"
 * broadcasts with a message extra, while the package-private fields are state shared with the
 * receiver.
 */
package de.sytalin.basicapp.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.iww.goz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UpdateService extends Service {

    static String TYPE_CORE = "core";
    static String TYPE_CONTENT = "content";

    DownloadManager downloadManager;
    /**
     * Ids returned by enqueue; the receiver compares incoming download ids against them to tell
     * core from content.
     */
    long downloadCoreReference;
    long downloadContentReference;
    String configZipName;
    String contentZipName;
    /**
     * Both flags are reset on each start and set by the receiver; a type's completion is only
     * handled while its flag is false.
     */
    boolean coreComplete;
    boolean contentComplete;
    /**
     * Returned to bound clients; LocalBinder.getService gives back this instance.
     */
    private final IBinder mBinder = new LocalBinder(this);

    static String TAG = "UpdateService";

    public static String NO_UPDATE = "no_update";
    public static String UPDATE_CORE = "update_core";
    public static String UPDATE_CONTENT = "update_content";

    public static String MESSAGE_NO_UPDATE =  "no_update";
    public static String MESSAGE_UPDATE_COMPLETE =  "update_complete";
    public static String MESSAGE_DOWNLOAD_FAILED =  "download_failed";
    public static String MESSAGE_DOWNLOAD_COMPLETE =  "download_complete";

    private String type;

    @Override
    public void onCreate() {
        // Removes leftover files from earlier runs in the app's external downloads folder,
        // including files in subfolders, but keeps the folders themselves.
        deleteSubDirectory(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        configZipName = getString(R.string.VBM_Core_Name)+".zip";
        contentZipName = getString(R.string.VBM_Content_Name)+".zip";
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroy, so completions are only seen while the
        // service is alive.
        registerReceiver(downloadReceiver, filter);
    }

    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        type = intent.getStringExtra("type");
        // A core update queues core only; the receiver queues content afterwards if a content URL
        // is stored.
        if (type != null && type.equals(UpdateService.UPDATE_CORE)) {
            contentComplete = false;
            coreComplete = false;
            startDownload(TYPE_CORE);
        } else if (type != null && type.equals(UpdateService.UPDATE_CONTENT)) {
            contentComplete = false;
            // coreComplete is set true so that the receiver's content branch treats the install as
            // finished once content is done.
            coreComplete = true;
            startDownload(TYPE_CONTENT);
        } else {
            // A missing or unknown type is answered with a no-update broadcast.
            sendMessageNoUpdate("onStartCommand");
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.i("INFO",String.format("binding service %s",getClass().getSimpleName()));
        return mBinder;
    }

    /** Returns whether a download was queued: false when no update URL is stored for type. */
    final boolean startDownload(String type) {

        // Example: TYPE_CORE with update_url_core stored deletes any old core zip in the downloads
        // folder, queues a new request for it and saves the id in downloadCoreReference.
        String filename = "";
        String url = "";
        String description = "";
        if (type.equals(TYPE_CORE)) {
            filename = configZipName;
            url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("update_url_core", "");
            description = getString(R.string.app_name) +" Konfiguarions-Update";
        } else if (type.equals(TYPE_CONTENT)) {
            filename = contentZipName;
            url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("update_url_content", "");
            description = getString(R.string.app_name) +" Inhalts-Update";
        }

        // A type other than the two constants leaves filename empty and returns false, as does an
        // empty stored URL.
        if (filename.length() > 0 && url.length() > 0) {

            Log.d(TAG, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename);
            File f = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename);
            if (f.exists()) {
                f.delete();
                Log.d(TAG, "Download gelöscht!");
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(getString(R.string.update_description));
            request.setTitle(description);
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);

            if (type.equals(TYPE_CORE)) {
                // The id must be stored when the request is queued, since the receiver matches
                // completions against it.
                downloadCoreReference = downloadManager.enqueue(request);
                Log.i("UPDATESERVICE","Download "+downloadCoreReference+ " registriert");
            } else if (type.equals(TYPE_CONTENT)) {
                downloadContentReference = downloadManager.enqueue(request);
                Log.i("UPDATESERVICE","Download "+downloadContentReference+ " registriert");
            }
            return true;

        } else {
            Log.e(TAG,"Keine Update-URL angegeben");
        }
        return false;
    }

    /**
     * Deletes every file under dir recursively but leaves the directories; a missing dir does
     * nothing and the result is always true.
     */
    private boolean deleteSubDirectory(File dir) {

        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteSubDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return (true);

    }

    final void sendMessageInstallComplete(String source) {

        Log.d("sender", "Broadcasting message from "+source+": "+MESSAGE_UPDATE_COMPLETE);

        Intent intent = new Intent("VBM_update_event");
        intent.putExtra("message", MESSAGE_UPDATE_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    final void sendMessageDownloadComplete(String source) {

        Log.d("sender", "Broadcasting message from "+source+": "+MESSAGE_DOWNLOAD_COMPLETE);

        Intent intent = new Intent("VBM_update_event");
        intent.putExtra("message", MESSAGE_DOWNLOAD_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    final void sendMessageDownloadFailed(String source) {
        Log.d("sender", "Broadcasting message from "+source+": "+MESSAGE_DOWNLOAD_FAILED);
        Intent intent = new Intent("VBM_update_event");
        // Carries the type from the last onStartCommand, not the source argument.
        intent.putExtra("type",type);
        intent.putExtra("message", MESSAGE_DOWNLOAD_FAILED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    final private void sendMessageNoUpdate(String source){

        Log.d("sender", "Broadcasting message from "+source+": "+MESSAGE_NO_UPDATE);

        Intent intent = new Intent("VBM_update_event");
        // Uses CheckForUpdateService's constant, which has the same text as this class's
        // MESSAGE_NO_UPDATE.
        intent.putExtra("message", CheckForUpdateService.MESSAGE_NO_UPDATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Copies the downloaded data into the VBM_Config_Path folder under targetFilename and returns
     * that file, or null if any step throws. Before copying, it empties and removes targetPath,
     * the folder the zip is later unpacked into.
     */
    final File moveDownloadedFile(ParcelFileDescriptor descriptor, String targetPath, String targetFilename) {

        File configFolder;
        File out = null;
        try {
            // AutoCloseInputStream closes the descriptor together with the stream.
            FileInputStream inStream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
            configFolder = new File(getFilesDir().getAbsolutePath()+getString(R.string.VBM_Config_Path));
            if(!configFolder.exists())
                configFolder.mkdirs();
            File dir =  new File(targetPath);
            deleteSubDirectory(dir);
            dir.delete();
            out = new File(getFilesDir().getAbsolutePath()+getString(R.string.VBM_Config_Path)+targetFilename);
            FileOutputStream outStream = new FileOutputStream(out);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read signals the end of the stream.
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
            outStream.flush();
            inStream.close();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // null tells the caller that the copy failed.
            out = null;
        }
        return (out);

    }

}
