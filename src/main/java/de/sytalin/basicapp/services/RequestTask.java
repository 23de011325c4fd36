/*
 * Background check that queries the update server twice, once for core and once for content. Each
 * request sends the package name, the stored app version and the stored core or content version.
 * Each JSON reply with update=true stores its url in preferences, where
 * UpdateService.startDownload reads it later. The result string reaches onPostExecute on the main
 * thread, which broadcasts through the owning CheckForUpdateService and stops it.
 */
package de.sytalin.basicapp.services;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<String, String, String>{

    /**
     * Owner whose broadcast methods report the result; it is stopped once the task ends.
     */
    final CheckForUpdateService service;

    RequestTask(CheckForUpdateService service){
        this.service = service;
    }

    @Override
	protected String doInBackground(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String responseString = "";
        // Starts as NO_UPDATE and becomes UPDATE_CORE or UPDATE_CONTENT. Core wins when both have
        // updates, since UpdateService's core path queues content afterwards when a content URL is
        // stored.
        String result = UpdateService.NO_UPDATE;
        // These defaults match what DownloadCompleteReceiver writes when version.txt cannot be
        // read, so a fresh install reports version 1.
        String versionCore = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getString("version_core", "1");
        String versionContent = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getString("version_content", "1");
        String versionPackage = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getString("version_package", "unknown");

        Log.i("CHECKFORUPDATESERVICE","Version Core: "+versionCore);
        Log.i("CHECKFORUPDATESERVICE","Version Content: "+versionContent);
        Log.i("CHECKFORUPDATESERVICE","Version Package: "+versionPackage);

        Uri.Builder coreBuilder = new Uri.Builder();
        // The two URIs differ only in updatetype and actualversion; appendQueryParameter encodes
        // the values.
        coreBuilder.scheme("http")
                .authority("updates.example")
                .appendPath("de")
                .appendPath("update")
                .appendQueryParameter("package", service.getPackageName())
                .appendQueryParameter("appversion",versionPackage)
                .appendQueryParameter("updatetype","core")
                .appendQueryParameter("actualversion",versionCore);
        Uri coreRequest = coreBuilder.build();

        Uri.Builder contentBuilder = new Uri.Builder();
        contentBuilder.scheme("http")
                .authority("updates.example")
                .appendPath("de")
                .appendPath("update")
                .appendQueryParameter("package",service.getPackageName())
                .appendQueryParameter("appversion",versionPackage)
                .appendQueryParameter("updatetype","content")
                .appendQueryParameter("actualversion",versionContent);
        Uri contentRequest = contentBuilder.build();

        Log.d("CHECK",coreRequest.toString());

        try {
			HttpGet coreGet = new HttpGet(coreRequest.toString());
			response = httpclient.execute(coreGet);
			StatusLine statusLine = response.getStatusLine();
			// Only a 200 reply is read. Any other status closes the body and becomes an
			// IOException caught below, leaving responseString empty.
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else{
				//Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
            // An empty or malformed body, or a reply missing update or url, throws JSONException,
            // which counts as no core update.
            JSONObject jo = new JSONObject(responseString);
            boolean update = jo.getBoolean("update");
            String url = jo.getString("url");
            if (update) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString("update_url_core", url);
                editor.commit();
                // Example: a core reply {update:true,url:...} stores update_url_core and makes the
                // result UPDATE_CORE.
                result = UpdateService.UPDATE_CORE;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            HttpGet contentGet = new HttpGet(contentRequest.toString());
            response = httpclient.execute(contentGet);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Reset so that a failed content request cannot reparse the core reply.
            responseString = "";
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "";
        }
        try {
            JSONObject jo = new JSONObject(responseString);
            boolean update = jo.getBoolean("update");
            String url = jo.getString("url");
            if (update) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString("update_url_content", url);
                editor.commit();
            } else {
                // No content update, so return whatever the core check decided.
                return result;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A bad content reply likewise keeps the core outcome.
            return result;
        }
        // Reached only when content has an update. Core=no with content=yes gives UPDATE_CONTENT,
        // while core=yes with content=yes stays UPDATE_CORE.
        if (!result.equals(UpdateService.UPDATE_CORE)) {
            result = UpdateService.UPDATE_CONTENT;
        }
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Either update result is sent as the broadcast's type extra, matching the values
		// UpdateService.onStartCommand accepts in its own type extra.
		if(result.equals(UpdateService.UPDATE_CONTENT) || result.equals(UpdateService.UPDATE_CORE)) {
			service.sendMessageUpdateAvailable(result);
			// The service stops itself after every check, fitting its START_NOT_STICKY one-shot
			// use.
			service.stopSelf();
		} else {
			service.sendMessageNoUpdate();
			service.stopSelf();
		}
	}
	
}
