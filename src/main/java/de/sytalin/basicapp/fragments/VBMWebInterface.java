/*
 * Bridges JavaScript in a WebView to native Android features: its @JavascriptInterface methods
 * return SQLite rows and quiz data as strings (mostly JSON via Gson), show toasts and dialogs, and
 * start a KeyRequest. Non-annotated setters must be called from native code first: setQuizPath
 * before getQuiz/getQuizID, setContentPath before popupImage and setWebView before getQuizApi,
 * since KeyRequest reports back through that WebView. The stored context is used for resources,
 * dialogs and system services, and terminateQuiz needs it to be an Activity.
 */
package de.sytalin.basicapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.FileHelper;
import de.sytalin.basicapp.helpers.SQLiteHelper;
import de.sytalin.basicapp.model.MenuConfigItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VBMWebInterface {
	Activity callerActivity;
    Context context;
    WebView mWebView=null;
    /**
     * Both paths default to empty strings, so an unset content path makes popupImage look up just
     * the file name, and an unset quiz path yields an empty quiz and ID.
     */
    private String contentPath="";
    private String quizPath="";
    

    
	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public Activity getCallerActivity() {
		return callerActivity;
	}

	public void setCallerActivity(Activity callerActivity) {
		this.callerActivity = callerActivity;
	}

	public void setQuizPath(String quizPath) {
		this.quizPath=quizPath;
	}
	
	public String getQuizPath () {
		return this.quizPath;
	}

	public void setWebView(WebView webview) {
		this.mWebView=webview;
	}
	
	public WebView getWebView () {
		return this.mWebView;
	}

    /** Instantiate the interface and set the context */
    public VBMWebInterface(Context c) {
        this.context = c;

    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();

    }
    @JavascriptInterface
    public String getRandomEntry(String tablename,String columns,int count)  {
    	// count is passed straight to SQLiteHelper; the result list is converted to an array so
    	// Gson emits a JSON array of MenuConfigItem objects.
    	ArrayList<MenuConfigItem> items=SQLiteHelper.queryMenuConfigItems(context, tablename,columns,count);
    	Gson gson=new Gson();
    	
		//creating json array of menu file contents for html content
    	String contentString =gson.toJson(items.toArray());
    	return contentString;
	
    }
	
	
	@JavascriptInterface
	public String getPackageName()
	{
		return context.getPackageName();
	}

	@JavascriptInterface
	public String querySqlite(String table, String selection, String columns, String limit,String orderby){
		String sqliteData="";
		try {
			 
			// Names are split on commas without trimming, so "id,name" gives [id, name] but "id,
			// name" gives [id, " name"].
			String[] columnNames=columns.split(",");	
			
			List<HashMap<String, String>> content_arraylist = SQLiteHelper.querySqlite(context,table,selection, columnNames,null,null,null,orderby,limit);
			

			//creating json array of the query results for html content
			Gson g =new Gson();
			sqliteData = g.toJson(content_arraylist);
			
		}
		catch (Exception e){
			// On any failure the exception is only logged and the page receives an empty string,
			// not JSON.
			Log.e("ERROR",e.getMessage(), e);

		}
		return sqliteData;
	}
	
	@JavascriptInterface
	public void terminateQuiz(){
		
		// Leaving runs only on the positive button, which finishes the Activity behind context;
		// the negative button just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.quiz_leave_message))
		       .setTitle(context.getString(R.string.quiz_leave_title));
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   ((Activity)context).finish();
	           }
		});
		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@JavascriptInterface
	public String getQuiz()
	{
		String quizJson="";
		File file = new File(quizPath);
		// A missing file or a read error both return an empty string to the page.
		if(file.exists())
		{
			try {
				quizJson=FileHelper.readFile(quizPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return quizJson;
	}
	
	@JavascriptInterface
	public String getQuizID(){
		// The ID is the last path segment minus every ".json": "/data/quiz/12.json" gives "12"; a
		// path without slashes is used whole.
		String[] pathParts=quizPath.split("\\/");
		String quizIDString=pathParts[pathParts.length-1].replace(".json", "");
		
		return quizIDString;
	}
	
	@JavascriptInterface
	public String getDeviceID(){

		String deviceID= Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceID;

	}
	
	@JavascriptInterface
	public void getQuizApi(String functionname){
		// The call returns at once; the result arrives later as a web2native.returnValue call or
		// noConnection() in mWebView.
		KeyRequest kr=new KeyRequest(this, functionname,this.mWebView);
		kr.execute();
		
		
	}

	@JavascriptInterface
	public void popupImage(String filename){
		final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_image);
        
		// The name is appended with no separator added, so contentPath must already end with one.
		String imgPath=contentPath+ filename;
		ImageView imgView=(ImageView)dialog.findViewById(R.id.img_popup);
		
		BitmapDrawable bmd = new BitmapDrawable(context.getResources(),imgPath);
		// A missing or unreadable image shows nothing.
		if (bmd.getBitmap() == null) {
			// Returning here also skips dialog.show(), so nothing appears.
			return;
		}
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);
		 int width = size.x;
		 int height = size.y;
		 // Example: a 1080x1920 screen has width < height, so the side is 1080*0.7 = 756 and the
		 // image becomes 756x756.
		 float newWidthHeight=0;
		 //scale the image to 70% of the shorter screen side
		 if(width>height)  {
			 newWidthHeight=height*0.7f;
	     }
		 else {
			 newWidthHeight=width*0.7f;
		 }
		 imgView.setImageDrawable(resize(newWidthHeight,newWidthHeight,bmd));
       
        dialog.show();
		
	}
	
	private BitmapDrawable resize(float width, float height, BitmapDrawable image)
	{
		Bitmap bitmap = image.getBitmap();
		// Each axis is scaled on its own, so aspect ratio is not kept: a 400x200 bitmap scaled to
		// 756x756 gets factors 1.89 and 3.78.
		float scaleWidth = width / bitmap.getWidth();
		float scaleHeight = height / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// resize the bit map

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The filter flag given to createBitmap smooths the scaled pixels; the new drawable uses
		// the context's resources for density.
		return new BitmapDrawable(context.getResources(), resizedBitmap);
	}
}
