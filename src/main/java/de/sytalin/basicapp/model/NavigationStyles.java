package de.sytalin.basicapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Colours, ad zone, analytics code and CSS of the app, read by Gson from the menu config. Colours
 * are strings that Color.parseColor accepts, e.g. "#1E5A96"; a missing key stays empty.
 */
public class NavigationStyles {

    @SerializedName("Androidtabnavigation")
    private boolean androidtabnavigation = false;

    @SerializedName("BackgroundColor")
    private String backgroundColor = "";

    @SerializedName("BackgroundColorHighlight")
    private String backgroundColorHighlight = "";

    @SerializedName("ListBackgroundColor")
    private String listBackgroundColor = "";

    @SerializedName("TextColor")
    private String textColor = "";

    @SerializedName("TextColorHighlight")
    private String textColorHighlight = "";

    @SerializedName("DfpZone")
    private String dfpZone = "";

    @SerializedName("GaCode")
    private String gaCode = "";

    /** HTML put in front of HTML content, e.g. a style element. */
    @SerializedName("CssSnippetForHtmlContent")
    private String cssSnippetForHtmlContent = "";

    /** CSS rules for the quiz's HTML pages. */
    @SerializedName("QuizColorTheme")
    private String quizColorTheme = "";

    public boolean isAndroidtabnavigation() {
        return androidtabnavigation;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorHighlight() {
        return backgroundColorHighlight;
    }

    public String getListBackgroundColor() {
        return listBackgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTextColorHighlight() {
        return textColorHighlight;
    }

    public String getDfpZone() {
        return dfpZone;
    }

    public String getGaCode() {
        return gaCode;
    }

    public String getCssSnippetForHtmlContent() {
        return cssSnippetForHtmlContent;
    }

    public String getQuizColorTheme() {
        return quizColorTheme;
    }
}
