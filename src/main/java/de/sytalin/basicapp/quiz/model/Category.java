/*
 * Holds one quiz category as Gson reads it from the quiz JSON: its name, its description and its
 * questions. CategoryCheckbox pairs a category with a check box, and QuizInterface.startQuiz takes
 * a list of categories. The parcel form writes the name, the description, and then the questions
 * as a typed list. The Parcel constructor reads them back in that same order.
 */
package de.sytalin.basicapp.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A quiz category: its name and description (both HTML) and its questions.
 */
public class Category implements Parcelable {

    @SerializedName("Name")
    private String name = "";

    @SerializedName("Description")
    private String description = "";

    @SerializedName("Questions")
    private ArrayList<Question> questions = new ArrayList<Question>();

    public Category() {
    }

    Category(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        // readTypedList fills an existing list, so this relies on the field initializer having
        // already created questions before the constructor body runs.
        in.readTypedList(this.questions, Question.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeTypedList(this.questions);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
