/*
 * Fetches a device-bound key payload over HTTP on a background thread and hands it to the page
 * shown in a WebView. doInBackground hashes Quiz.KEYKEY joined with the device's ANDROID_ID, posts
 * both to Quiz.KEYURL and returns either the response body or a JSON error object. onPostExecute
 * then runs on the UI thread and either calls the page's noConnection() or passes the body to
 * web2native.returnValue with the callback name given at construction.
 */
package de.sytalin.basicapp.fragments;

import android.os.AsyncTask;
import android.provider.Settings;
import android.webkit.WebView;

import de.sytalin.basicapp.quiz.model.Quiz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request, because an AsyncTask can be executed only once; the String
 * params passed to execute are ignored.
 */
class KeyRequest extends AsyncTask<String, String, String>{

	/**
	 * Name of the page-side function forwarded to web2native.returnValue alongside the result; it
	 * is inserted into the script without escaping.
	 */
	String successFunction;
	final VBMWebInterface webInterface;
	private final WebView quizView;
	
	public KeyRequest(VBMWebInterface vbmWebInterface, String functionname,
			WebView webview) {
		webInterface=vbmWebInterface;
		successFunction=functionname;
		quizView=webview;
	}

	@Override
	protected String doInBackground(String... params) {
		String keyEncoded="";
		try {
			
			
			// The same ANDROID_ID is both hashed and sent in clear, so the server can recompute
			// the hash.
			String deviceId= Settings.Secure.getString(webInterface.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String keyComplete=Quiz.KEYKEY+deviceId;
			// getBytes uses the platform default charset, so the digest depends on it for any
			// non-ASCII part of the key.
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(keyComplete.getBytes());

			// A SHA-1 digest is 20 bytes, which encodeHex turns into 40 lowercase hex characters.
			keyEncoded=new String(Hex.encodeHex(sha1.digest()));
			
			
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Quiz.KEYURL);
			post.setHeader("User-Agent",Quiz.USERAGENT);

			// Add name value parameters to your request.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The form fields are "date" = raw device ID and "location" = the hex hash.
			nameValuePairs.add(new BasicNameValuePair("date", deviceId));
			nameValuePairs.add(new BasicNameValuePair("location", keyEncoded));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Execute the request
			HttpResponse response = client.execute(post);
	
			
			// Examine the response status
			StatusLine statusLine = response.getStatusLine();

			// Any status other than 200 closes the body and is turned into an IOException, so it
			// ends up in the same error JSON as network failures.
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
			
			// Get hold of the response entity
			ByteArrayOutputStream s=new ByteArrayOutputStream();
			response.getEntity().writeTo(s);
			s.close();
			
			// The body is decoded with the platform default charset.
			return s.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The error object carries error=true plus empty url and key, so onPostExecute takes
			// the noConnection path.
			JSONObject errorResult=new JSONObject();
			try {
				errorResult.put("error", true);
				errorResult.put("url", "");
				errorResult.put("key", "");
				errorResult.put("debugMessage",e.getMessage());
				return errorResult.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Reached only if building the error JSON fails; an empty string later fails to parse
			// and also leads to noConnection().
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		boolean error;
		try {
			JSONObject o=new JSONObject(result);
			// getBoolean throws if "error" is missing or not boolean, so a successful server reply
			// must itself contain "error": false.
			error = o.getBoolean("error");
	
			if(error)
			{
				quizView.loadUrl("javascript:noConnection();");
			}
			else
			{
				// escape the response so it stays inside the single-quoted JavaScript string literal
				String escaped = result.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
				// Pass the downloaded data to the JavaScript function to send it back as the return value of the original API call to the web app
				quizView.loadUrl("javascript:web2native.returnValue('" + escaped + 
					"','" + successFunction + "')");
			}
		} catch (JSONException e) {
			// Also reached when the result is not a JSON object at all, such as an HTML error
			// page.
			quizView.loadUrl("javascript:noConnection();");
		}
		
	}
	
}
