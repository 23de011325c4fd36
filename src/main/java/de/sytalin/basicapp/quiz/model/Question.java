/*
 * Holds one quiz question's HTML text and its answers. Gson fills it from the JSON keys Question
 * and Answers, or it is rebuilt from a Parcel. The player's choices are stored in the answers
 * themselves, so isAnsweredCorrectly judges the whole question from each answer's selected and
 * correct flags. The Parcel constructor reads fields in the same order that writeToParcel writes
 * them: text first, then the answer list.
 */
package de.sytalin.basicapp.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A question (HTML) with its answers; one or more of them are right.
 */
public class Question implements Parcelable {

    @SerializedName("Question")
    private String text = "";

    @SerializedName("Answers")
    private ArrayList<Answer> answers = new ArrayList<Answer>();

    public Question() {
    }

    /**
     * Reads into the list the field initialiser already created, so answers is not null after
     * unparcelling.
     */
    Question(Parcel in) {
        this.text = in.readString();
        in.readTypedList(this.answers, Answer.CREATOR);
    }

    public String getText() {
        return text;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    /**
     * @return true when the player chose exactly the right answers
     */
    public boolean isAnsweredCorrectly() {
        // Every answer must match. A wrong answer left unselected counts as fine, but one chosen
        // wrong answer or one missed right answer fails the question. With two right answers of
        // three and only one chosen, the result is false. A question with no answers returns true.
        for (Answer answer : answers) {
            if (answer.isSelected() != answer.isCorrect()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeTypedList(this.answers);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
