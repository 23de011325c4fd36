package de.sytalin.basicapp.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.model.MenuConfigItemDetail;

/**
 * Shows an HTML entry in a WebView: the page file that the entry's URL names in the core or
 * content folder, or else its HTML content between its head and foot HTML, after the styles' CSS
 * snippet. Pages reach the app as "vbmapp".
 */
public class HtmlFragment extends Fragment {

    private WebView mWebView;

    public static HtmlFragment newInstance(Parcelable config, String title, String imagePath, String cstdetailheadhtml, String cstdetailfoothtml) {
        HtmlFragment fragment = new HtmlFragment();

        Bundle args = new Bundle();
        args.putParcelable("config", config);
        args.putString("cstdetailheadhtml", cstdetailheadhtml);
        args.putString("cstdetailfoothtml", cstdetailfoothtml);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MenuConfigItemDetail config = getArguments().getParcelable("config");
        String folder = getActivity().getFilesDir().getAbsolutePath()
                + getString(config.isCore() ? R.string.VBM_Core_Path : R.string.VBM_Content_Path);

        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links to the app's own pages open inside the view, so they go into the page's own
        // history; pages from elsewhere open in the browser, away from the "vbmapp" interface.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:")) {
                    return false;
                }
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        VBMWebInterface webinterface = new VBMWebInterface(getActivity());
        webinterface.setContentPath(folder);
        webinterface.setWebView(mWebView);
        mWebView.addJavascriptInterface(webinterface, "vbmapp");

        String page = config.getUrl().replace("@content@", "");
        if (page.length() > 0) {
            mWebView.loadUrl("file://" + folder + page);
        } else {
            String head = getArguments().getString("cstdetailheadhtml");
            String foot = getArguments().getString("cstdetailfoothtml");
            String css = NavigationHelper.getInstance(getActivity().getApplicationContext(), getString(R.string.VBM_Core_Name))
                    .getStyles().getCssSnippetForHtmlContent();
            String html = "<html><head><meta charset=\"utf-8\">" + css + "</head><body>"
                    + (head == null ? "" : head) + config.getHtmlContent() + (foot == null ? "" : foot)
                    + "</body></html>";
            mWebView.loadDataWithBaseURL("file://" + folder, html, "text/html", "UTF-8", null);
        }
        return mWebView;
    }

    /**
     * Goes one step back in the page's own history.
     *
     * @return false when the page has no history, so the caller may leave the entry
     */
    public boolean canGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
