/*
 * Runs a one-shot update check: each start reads a flag from the start intent and hands the work
 * to a background RequestTask. That task reports the outcome through the two broadcast methods
 * below, which post a local "VBM_update_event" intent, and then stops the service.
 */
package de.sytalin.basicapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class CheckForUpdateService extends Service {

    public static String MESSAGE_NO_UPDATE = "no_update";
    public static String MESSAGE_UPDATE_AVAILABLE = "update_available";

    /**
     * Set on each start and only read when no update is found, so that this broadcast also carries
     * show_message=true.
     */
    private boolean showResultForNoUpdate;

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showResultForNoUpdate = intent.getExtras().getBoolean("show_result_for_no_update",false);
        RequestTask task = new RequestTask(this);
        task.execute();

        return START_NOT_STICKY;

    }

    final void sendMessageNoUpdate(){

        Log.d("sender", "Broadcasting message");

        Intent intent = new Intent("VBM_update_event");
        intent.putExtra("message", MESSAGE_NO_UPDATE);
        if (showResultForNoUpdate) {
            intent.putExtra("show_message",true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    final void sendMessageUpdateAvailable(String type){

        Log.d("sender", "Broadcasting message");

        Intent intent = new Intent("VBM_update_event");
        intent.putExtra("type", type);
        intent.putExtra("message", MESSAGE_UPDATE_AVAILABLE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

}
