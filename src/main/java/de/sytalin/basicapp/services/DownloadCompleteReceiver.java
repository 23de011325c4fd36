/*
 * Handles system download-complete broadcasts for the UpdateService that created it, matching each
 * download id against the service's core and content references. A successful core download is
 * copied, unpacked into the core path and its version.txt stored in preferences. After that, the
 * content download is queued unless content is already done. A successful content download is
 * handled the same way and finishes the install. The receiver reads and writes the service's
 * completion flags directly, so those flags decide which download still counts and which message
 * goes out.
 */
package de.sytalin.basicapp.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.FileHelper;
import de.sytalin.basicapp.helpers.ZipHelper;

import java.io.File;
import java.io.IOException;

class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Shared with the service: the receiver reads its download references and manager and sets its
     * completion flags.
     */
    final UpdateService service;

    DownloadCompleteReceiver(UpdateService service){
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1L);
        Log.d("UPDATESERVICE",intent.getAction()+" von "+id);
        // The completion flag keeps a core download from being handled twice, for example on a
        // repeated broadcast after coreComplete was set.
        if (id == service.downloadCoreReference && !service.coreComplete) {
            Bundle extras = intent.getExtras();
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = service.downloadManager.query(q);

            // An empty cursor, such as for a download already removed, skips all handling; the
            // cursor is still closed below.
            if (c.moveToFirst()) {
                int status = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Set before unpacking, so a later unpack failure still leaves coreComplete
                    // true and any further broadcast for this id is ignored.
                    service.coreComplete = true;
                    // On onStartCommand's core path both flags start false, so this fires only if
                    // content finished before core.
                    if (service.contentComplete) {
                        service.sendMessageDownloadComplete(UpdateService.TYPE_CORE);
                    }
                    try {
                        Log.d(UpdateService.TAG, "Download CORE auslesen nach Download!");
                        ParcelFileDescriptor file = service.downloadManager
                                .openDownloadedFile(id);
                        // moveDownloadedFile empties and removes the core target folder before
                        // copying, so the old core files are gone even if unpacking then fails.
                        File f = service.moveDownloadedFile(file, service.getFilesDir()
                                + service.getString(R.string.VBM_Core_Path), service.configZipName);

                        if (!ZipHelper.unpackZip(f)) {
                            throw new IOException("Entpacken fehlgeschlagen: " + f);
                        }
                        // The unpacked core folder may hold version.txt; its text becomes the
                        // stored core version that RequestTask sends as actualversion on the next
                        // check.
                        File ver = new File(service.getFilesDir().getAbsolutePath()+service.getString(R.string.VBM_Core_Path)+"version.txt");

                        if (ver.exists()){
                            String version;
                            try {
                                version = FileHelper.readFile(ver.getAbsolutePath());
                            } catch (IOException e) {
                                Log.e(UpdateService.TAG, e.getMessage());
                                // If reading fails, "1" is stored, the same default RequestTask
                                // uses when no core version is saved.
                                version = "1";
                            }
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                            editor.putString("version_core", version);
                            editor.commit();
                        }
                        // The DownloadManager entry and the copied zip are dropped once unpacked;
                        // the unpacked files stay.
                        service.downloadManager.remove(id);
                        f.delete();
                        if (!service.contentComplete) {
                            Log.i(UpdateService.TAG, "Starte Download Content");
                            // startDownload returns false when no content URL was stored, meaning
                            // only a core update was offered, so the install is reported complete
                            // right away.
                            if (!service.startDownload(UpdateService.TYPE_CONTENT)) {
                                service.sendMessageInstallComplete(UpdateService.TYPE_CORE);
                            }
                        } else {
                            service.sendMessageInstallComplete(UpdateService.TYPE_CORE);
                        }
                    } catch (Exception e) {
                        // Any failure while copying, unpacking or saving is reported as a failed
                        // core download, and coreComplete stays true.
                        e.printStackTrace();
                        service.sendMessageDownloadFailed(UpdateService.TYPE_CORE);
                    }

                } else if (status == DownloadManager.STATUS_FAILED) {
                    // Only a failed status sends a message here; any other status leaves the entry
                    // untouched.
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    Log.e("UPDATESERVICE","Failed CORE Reason: "+reason);
                    service.sendMessageDownloadFailed(UpdateService.TYPE_CORE);
                    service.downloadManager.remove(id);
                }
            }
            c.close();
        } else if (id == service.downloadContentReference && !service.contentComplete) {

            Bundle extras = intent.getExtras();
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = service.downloadManager.query(q);

            if (c.moveToFirst()) {
                int status = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    service.contentComplete = true;
                    // Unlike the core branch, content success sends download-complete immediately,
                    // before unpacking.
                    service.sendMessageDownloadComplete(UpdateService.TYPE_CONTENT);
                    try {
                        Log.d(UpdateService.TAG, "Download CONTENT auslesen nach Download!");
                        ParcelFileDescriptor file = service.downloadManager
                                .openDownloadedFile(id);
                        // Same copy step as for core, but it empties the content target folder
                        // instead.
                        File f = service.moveDownloadedFile(file, service.getFilesDir()
                                + service.getString(R.string.VBM_Content_Path), service.contentZipName);
                        if (!ZipHelper.unpackZip(f)) {
                            throw new IOException("Entpacken fehlgeschlagen: " + f);
                        }

                        File ver = new File(service.getFilesDir().getAbsolutePath()+service.getString(R.string.VBM_Content_Path)+"version.txt");

                        if (ver.exists()){
                            String version;
                            try {
                                version = FileHelper.readFile(ver.getAbsolutePath());
                            } catch (IOException e) {
                                Log.e(UpdateService.TAG, e.getMessage());
                                version = "1";
                            }
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                            // Saved under version_content, the value RequestTask sends for the
                            // content check.
                            editor.putString("version_content", version);
                            editor.commit();
                        }

                        service.downloadManager.remove(id);
                        f.delete();
                        // coreComplete is true here both for a content-only update, where
                        // onStartCommand set it, and after a core-then-content run, so
                        // install-complete is sent in either case.
                        if (service.coreComplete && service.contentComplete){
                            service.sendMessageInstallComplete(UpdateService.TYPE_CONTENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        service.sendMessageDownloadFailed(UpdateService.TYPE_CONTENT);
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    Log.e("UPDATESERVICE","Failed CORE Reason: "+reason);
                    service.sendMessageDownloadFailed(UpdateService.TYPE_CONTENT);
                    service.downloadManager.remove(id);
                }
            }
            c.close();

        } else {
            // Unknown ids, or ids whose type is already marked complete, are only logged.
            Log.i("UPDATESERVICE",intent.getAction()+" von "+id+" ignoriert");
        }

    }
}
