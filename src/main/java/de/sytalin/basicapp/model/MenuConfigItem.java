/*
 * Holds one menu entry read from JSON by Gson field names: a title, normal and selected image
 * names, optional head and foot HTML, and a MenuConfigItemDetail for what the entry opens. The
 * detail can itself list MenuConfigItem children, so entries form a tree. That whole tree is
 * passed between Android components as a Parcelable. getImagePath turns the stored image name into
 * a file path under the core or content image folder.
 */
package de.sytalin.basicapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuConfigItem implements Parcelable {

    @SerializedName("Title")
    private String title;

    @SerializedName("Image")
    private String image;

    @SerializedName("SelectedImage")
    private String selectedImage;

    @SerializedName("Detail")
    private MenuConfigItemDetail detail;

    @SerializedName("cstdetailheadhtml")
    private String cstdetailheadhtml;

    @SerializedName("cstdetailfoothtml")
    private String cstdetailfoothtml;

    public static String ImagePath = "/VBMUIImages/";
    public static String ImageExt = ".png";

    public static String ImagePathCore = "/VBM_config/VBMAppCore/VBMUIImages/";
    public static String ImagePathContent = "/VBM_config/VBMAppContent/VBMUIImages/";

    public MenuConfigItem(String title, String image, String selectedImage, String cstdetailheadhtml, String cstdetailfoothtml, MenuConfigItemDetail detail) {
        this.title = title;
        this.image = image;
        this.selectedImage = selectedImage;
        this.detail = detail;
        this.cstdetailfoothtml = cstdetailfoothtml;
        this.cstdetailheadhtml = cstdetailheadhtml;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the five strings, then the detail. Changing
     * one side without the other shifts every value.
     */
    public MenuConfigItem(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.selectedImage = in.readString();
        this.cstdetailheadhtml = in.readString();
        this.cstdetailfoothtml = in.readString();

        this.detail = in.readParcelable(MenuConfigItemDetail.class.getClassLoader());
    }

    /**
     * Starts from empty strings and an empty detail, so a fresh item has a non-null detail.
     */
    public MenuConfigItem() {
        this("", "", "", "","", new MenuConfigItemDetail());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        if(image != null)
            return image;

        return "";
    }

    public String getImagePath() {
        String result = "";

        if(image != null) {
            result = image;

            if(!result.contains("."))
                result += ImageExt;

            if(result.startsWith("@content@"))
                result = ImagePathContent + result.replace("@content@", "");
            else
                result = ImagePathCore + result;
        }

        return result;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public MenuConfigItemDetail getDetail() {
        return detail;
    }

    public void setDetail(MenuConfigItemDetail detail) {
        this.detail = detail;
    }

    public String getCstdetailheadhtml() {
        return cstdetailheadhtml;
    }

    public void setCstdetailheadhtml(String cstdetailheadhtml) {
        this.cstdetailheadhtml = cstdetailheadhtml;
    }

    public String getCstdetailfoothtml() {
        return cstdetailfoothtml;
    }

    public void setCstdetailfoothtml(String cstdetailfoothtml) {
        this.cstdetailfoothtml = cstdetailfoothtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.selectedImage);
        dest.writeString(this.cstdetailheadhtml);
        dest.writeString(this.cstdetailfoothtml);

        // Writes the detail with its class name so readParcelable can pick its CREATOR. A null
        // detail comes back as null.
        dest.writeParcelable(this.detail, 0);
    }

    /**
     * Rebuilds items from a parcel; MenuConfigItemDetail also uses it to read its typed list of
     * child items.
     */
    public static final Parcelable.Creator<MenuConfigItem> CREATOR = new Parcelable.Creator<MenuConfigItem>() {
        @Override
        public MenuConfigItem createFromParcel(Parcel source) {
            return new MenuConfigItem(source);
        }

        @Override
        public MenuConfigItem[] newArray(int size) {
            return new MenuConfigItem[size];
        }
    };
}
