package de.sytalin.basicapp.quiz.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.fragments.VBMWebInterface;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.model.MenuConfigItemDetail;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HighscoreFragment extends Fragment {

	public static String TAG = "HighscoreFragment";
	boolean loadingFinished = true;
	boolean redirect = false;

	QuizInterface parentQuizActivity;

	private MenuConfigItemDetail config;
	private String title;
	private String baseUrl = null;
	private String quizPath;

	NavigationHelper navihelper;

	RelativeLayout mainLayout;
	TextView textHighscoreTitle;
	Button btnBack;
	View mainView;
	ProgressBar progressBar;

	private WebView mWebview;
	private VBMWebInterface webinterface;

	/**
	 * A static object to create a new instance of quiz highscores's interface
	 * 
	 * @param config
	 *            that are associated with the fragment
	 * @param title
	 *            the title of the quiz
	 * @return new highscore fragment
	 */
	public static HighscoreFragment newInstance(Parcelable config, String title) {
		Log.d(TAG, "new Instance called");
		HighscoreFragment f = new HighscoreFragment();
		Bundle args = new Bundle();
		args.putParcelable("config", config);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	/** Called when the fragment is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		// Get the title and config
		title = getArguments().getString("title");
		config = getArguments().getParcelable("config");

		// get Singleton Navihelper
		navihelper = NavigationHelper.getInstance(getActivity()
				.getApplicationContext(), getString(R.string.VBM_Core_Name));

		if (config.isCore()) {
			quizPath = getActivity().getFilesDir().getAbsolutePath()
					+ getString(R.string.VBM_Core_Path) + "VBMQuiz/"
					+ config.getUrl();
		} else {
			quizPath = getActivity().getFilesDir().getAbsolutePath()
					+ getString(R.string.VBM_Content_Path) + "VBMQuiz/"
					+ config.getUrl().replace("@content@", "");
		}

		if (config.isCore()) {
			baseUrl = "file:///"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ getString(R.string.VBM_Core_Path);
		} else {
			baseUrl = "file:///"
					+ getActivity().getFilesDir().getAbsolutePath()
					+ getString(R.string.VBM_Content_Path);
		}
	}

	/**
	 * Creates the quiz highscore webview for the fragment
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Catch the layout of this fragment
		mainView = inflater.inflate(R.layout.quiz_fragment_highscore,
				container, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			mainView.findViewById(R.id.quiz_highscore_bottomLayout)
					.setBackground(parentQuizActivity.getBarDrawable());
			mainView.findViewById(R.id.quiz_highscore_topLayout)
					.setBackground(parentQuizActivity.getBarDrawable());

		} else {

			mainView.findViewById(R.id.quiz_highscore_bottomLayout)
					.setBackgroundDrawable(parentQuizActivity.getBarDrawable());
			mainView.findViewById(R.id.quiz_highscore_topLayout)
					.setBackgroundDrawable(parentQuizActivity.getBarDrawable());

		}

		// Get the main layout as RelativeLayout
		mainLayout = (RelativeLayout) mainView
				.findViewById(R.id.quiz_highscore_mainlayout);
		// Set the webview
		mWebview = (WebView) mainView.findViewById(R.id.quiz_highscore_webview);
		// Catch the Textview for the title
		textHighscoreTitle = (TextView) mainView
				.findViewById(R.id.text_quiz_highscore_title);
		// Set the color for the text view
		textHighscoreTitle.setTextColor(parentQuizActivity.getTextColors());
		// Enable Javascript
		mWebview.getSettings().setJavaScriptEnabled(true);
		// Remove the built-In Zoom function of the WebView
		mWebview.getSettings().setBuiltInZoomControls(false);
		// Load the content in overview mode
		mWebview.getSettings().setLoadWithOverviewMode(true);
		// Fit the content to the webview width
		mWebview.getSettings().setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// Set the webclient, which loads the app's own URLs inside the WebView
		// and sets up all for the progress-bar
		mWebview.setWebViewClient(new WebViewClient() {
			/**
			 * Method to load the content of other URL
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages from elsewhere open in the browser, away from the "vbmapp" interface.
				if (!url.startsWith("file:")) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				view.loadUrl(url);
				return true;
			}

			/**
			 * method, if the page has started to load
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingFinished = false;
				if ((progressBar != null) && (isAdded())) {
					// Fortschrittsbalken sichtbar machen
					progressBar.setVisibility(View.VISIBLE);
					progressBar.bringToFront();
				}
			}

			/**
			 * method, if the page has finished loading
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!redirect) {
					loadingFinished = true;
				}
				if ((loadingFinished) && (!redirect)) {
					// Fortschrittsbalken nicht mehr sichtbar machen
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					redirect = false;
				}
			}
		});
		// Create and set the Javascript interface for WebView
		webinterface = new VBMWebInterface(getActivity());
		webinterface.setQuizPath(quizPath);
		webinterface.setWebView(mWebview);
		mWebview.addJavascriptInterface(webinterface, "vbmapp");
		File file = new File(getActivity().getFilesDir().getAbsolutePath()
				+ getActivity().getString(R.string.VBM_Config_Path)
				+ "/quiz/highscore.html");
		String content;
		try {
			// Parse the HTML File
			Document doc = Jsoup.parse(file, "UTF-8");

			// Append some JavaScript-Functions of Android to it
			doc.head()
					.append(
							"<script src=\"file:///android_asset/vbmfunctions_android.js\" type=\"text/javascript\"></script>");
			// Append the quiz color theme as CSS styles
			doc
					.head()
					.append(
							"<style>"
									+ navihelper.getStyles()
											.getQuizColorTheme() + "</style>");
			// Get the current HTML Document, so that we can return
			// the loaded string including the modifications
			content = doc.html();
		} catch (IOException e) {
			content = "<b>Es ist ein Fehler aufgetreten!</b>";
			Log.e(TAG, e.getMessage(), e);
		}

		// Load Content in the WebView
		mWebview.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8",
				null);
		mWebview.setBackgroundColor(Color.TRANSPARENT);

		// Create a progress bar
		progressBar = new ProgressBar(getActivity(), null,
				android.R.attr.progressBarStyleHorizontal);
		// Progressbar is indeterminate (scrolling)
		progressBar.setIndeterminate(true);
		// Add the ProgressBar to the layout
		RelativeLayout.LayoutParams params;
		// Set up the params to allocate all the width
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Place the progress bar below the top bar
		params.addRule(RelativeLayout.BELOW, R.id.quiz_highscore_topLayout);

		// Pull the progress bar up by 6 pixels
		params.setMargins(0, -6, 0, 0);
		// Add the Progressbar to the layout
		progressBar.setLayoutParams(params);
		mainLayout.addView(progressBar);
		// Create the back button
		btnBack = (Button) mainView.findViewById(R.id.btn_quiz_highscore_back);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			btnBack.setBackground(parentQuizActivity.getBarButtonDrawable());
		} else {
			btnBack.setBackgroundDrawable(parentQuizActivity
					.getBarButtonDrawable());
		}
		btnBack.setTextColor(parentQuizActivity.getTextColors());
		QuizButtonIconStateDrawable iconBack = new QuizButtonIconStateDrawable(
				new Drawable[] { getResources().getDrawable(
						R.drawable.ic_zurueck) }, navihelper);
		btnBack.setCompoundDrawablesWithIntrinsicBounds(null, iconBack, null,
				null);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				parentQuizActivity.showOverview();
			}
		});

		// Return the created view
		return mainView;
	}

	/**
	 * Called when the fragment is attached to the activity. Checks wether the
	 * actual attached activity implements the required listener . If not,
	 * ClassCastException is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			parentQuizActivity = (QuizInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement QuizInterface");
		}

	}
}
