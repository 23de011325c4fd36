/*
 * Holds one answer as Gson reads it from the quiz JSON (Text, Correct), plus the player's selected
 * flag, which is changed through setSelected and starts false. It is Parcelable, so a quiz can be
 * saved and restored together with the player's choices. The parcel carries text, correct and
 * selected, in that order.
 */
package de.sytalin.basicapp.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a question: its text, whether it is right, and whether the player chose it.
 */
public class Answer implements Parcelable {

    @SerializedName("Text")
    private String text = "";

    @SerializedName("Correct")
    private boolean correct;

    private boolean selected;

    public Answer() {
    }

    Answer(Parcel in) {
        this.text = in.readString();
        // Each boolean travels as one byte, 1 for true. The reads must follow the same order as
        // writeToParcel.
        this.correct = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeByte((byte) (this.correct ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
