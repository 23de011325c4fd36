package de.sytalin.basicapp.quiz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A quiz as read from its JSON file: categories of questions, of which a game plays a random draw.
 * It travels as a Parcelable, so a recreated QuizActivity keeps the game and the answers given.
 */
public class Quiz implements Parcelable {

    /** Phrase that, followed by the device id and hashed with SHA-1, proves a key request. */
    public static final String KEYKEY = "vbmquiz-highscore";
    /** The quiz server's key request; its answer names the url to save scores at. */
    public static final String KEYURL = "http://quiz.example/key";
    public static final String USERAGENT = "VBMQuiz Android";

    /** How many questions a game draws; 0 plays all of the chosen categories. */
    @SerializedName("QuestionCount")
    private int questionCount;

    @SerializedName("Categories")
    private ArrayList<Category> categories = new ArrayList<Category>();

    private ArrayList<Question> activeQuestions = new ArrayList<Question>();

    public Quiz() {
    }

    Quiz(Parcel in) {
        this.questionCount = in.readInt();
        in.readTypedList(this.categories, Category.CREATOR);
        in.readTypedList(this.activeQuestions, Question.CREATOR);
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Question> getActiveQuestions() {
        return activeQuestions;
    }

    /**
     * Draws the questions of a game at random from the given categories, at most questionCount.
     */
    public void setRandomActiveQuestions(List<Category> chosen) {
        ArrayList<Question> questions = new ArrayList<Question>();
        for (Category category : chosen) {
            questions.addAll(category.getQuestions());
        }
        Collections.shuffle(questions);
        if (questionCount > 0 && questions.size() > questionCount) {
            questions = new ArrayList<Question>(questions.subList(0, questionCount));
        }
        activeQuestions = questions;
    }

    /**
     * @return the points earned: one for each drawn question answered exactly right
     */
    public int getResult() {
        int points = 0;
        for (Question question : activeQuestions) {
            if (question.isAnsweredCorrectly()) {
                points++;
            }
        }
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.questionCount);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.activeQuestions);
    }

    public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel source) {
            return new Quiz(source);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
}
