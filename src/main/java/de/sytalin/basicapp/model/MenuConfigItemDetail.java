/*
 * Describes what a menu entry opens: a type string, a URL, HTML content with a plain-text variant,
 * a core flag, and a list of child MenuConfigItem entries. Gson fills the type, URL and list items
 * by name, while content, plaintext and the core flag come from constructors or setters.
 * getStrippedContent derives readable text from the HTML. isCore lets the URL decide before the
 * stored flag.
 */
package de.sytalin.basicapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuConfigItemDetail implements Parcelable {

    @SerializedName("Type")
    private String type;

    @SerializedName("URL")
    private String url;

    @SerializedName("ListItems")
    private ArrayList<MenuConfigItem> listItems;

    private boolean isCore;

    /**
     * Defaults to an empty string so getHtmlContent and getStrippedContent can call length on a
     * freshly built object.
     */
    private String content = "";

    private String contentPlaintext = "";

    /**
     * Leaves contentPlaintext empty and the stored core flag false; isCore still answers from the
     * URL when one is given.
     */
    public MenuConfigItemDetail(String type, String url, ArrayList<MenuConfigItem> listItems, String content) {
        this.type = type;
        this.url = url;
        this.listItems = listItems;
        this.content = content;

        this.contentPlaintext = "";
        this.isCore = false;
    }

    public MenuConfigItemDetail(String type, String url, ArrayList<MenuConfigItem> listItems, String content, String contentPlaintext, boolean isCore) {
        this.type = type;
        this.url = url;
        this.listItems = listItems;
        this.content = content;
        this.contentPlaintext = contentPlaintext;
        this.isCore = isCore;
    }

    public MenuConfigItemDetail() {
        this("", "", new ArrayList<MenuConfigItem>(), "");
    }

    /**
     * Mirrors writeToParcel's order: type, URL, content, plaintext, core byte, then the child
     * list. This differs from the field declaration order.
     */
    public MenuConfigItemDetail(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
        this.content = in.readString();
        this.contentPlaintext = in.readString();
        this.isCore = in.readByte() != 0;

        // readTypedList fills an existing list, so a new one is created first, and a parcel always
        // yields a non-null list.
        this.listItems = new ArrayList<MenuConfigItem>();
        in.readTypedList(this.listItems, MenuConfigItem.CREATOR);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeString(this.contentPlaintext);
        // The flag travels as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte((byte) (this.isCore ? 1 : 0));
        dest.writeTypedList(this.listItems);
    }

    public static final Parcelable.Creator<MenuConfigItemDetail> CREATOR = new Parcelable.Creator<MenuConfigItemDetail>() {
        @Override
        public MenuConfigItemDetail createFromParcel(Parcel source) {
            return new MenuConfigItemDetail(source);
        }

        @Override
        public MenuConfigItemDetail[] newArray(int size) {
            return new MenuConfigItemDetail[size];
        }
    };

    public ArrayList<MenuConfigItem> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<MenuConfigItem> listItems) {
        this.listItems = listItems;
    }

    public String getHtmlContent() {
        if (this.content.length() > 0)
            return this.content;

        return "";
    }

    /**
     * Closing div and p tags and self-closing br tags first get a [break] marker. Style and script
     * blocks are then dropped with their contents, even across lines, every remaining tag is
     * removed, and the markers become newlines. Markers survive tag stripping because they contain
     * no angle brackets. Example: '<p>Hi</p><br/>x' becomes Hi, two line breaks, then x.
     */
    public String getStrippedContent() {
        if (this.content.length() > 0) {
            String p = this.content;

            p = p.replaceAll("</div>", "</div>[break]");
            p = p.replaceAll("</p>", "</p>[break]");
            // Matches <br/> and <br />, not a plain <br>, which is later removed without a line
            // break.
            p = p.replaceAll("<br\\s*/>", "[break]");
            p = p.replaceAll("(?s)<style[^>]*>(.*?)<\\s*/\\s*style>", "");
            p = p.replaceAll("(?s)<script[^>]*>(.*?)<\\s*/\\s*script>", "");
            p = p.replaceAll("\\<.*?>", "");
            p = p.replaceAll("\\[break\\]", "\n");

            return p;
        }

        return "";
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentPlaintext() {
        return this.contentPlaintext;
    }

    public void setContentPlaintext(String contentPlaintext) {
        this.contentPlaintext = contentPlaintext;
    }

    public boolean isCore() {
        if (this.url.trim().length() > 0) {
            return !this.url.contains("@content@");
        } else {
            return this.isCore;
        }
    }

    public void setCore(boolean isCore) {
        this.isCore = isCore;
    }
}
