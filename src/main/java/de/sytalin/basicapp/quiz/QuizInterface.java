package de.sytalin.basicapp.quiz;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import de.sytalin.basicapp.quiz.model.Category;
import de.sytalin.basicapp.quiz.model.Quiz;

import java.util.List;

/**
 * What the quiz screens ask of the activity that hosts them: moving between screens, the quiz
 * and its styles.
 */
public interface QuizInterface {

    void showOverview();

    void showQuiz();

    void startQuiz(List<Category> categories);

    void showEvaluation(Quiz quiz);

    void showResult(Quiz quiz);

    void showHighscore();

    void handleQuizBack();

    void reloadAd();

    Quiz getQuiz();

    String getQuizId();

    String getQuizTitle();

    StateListDrawable getButtonDrawable();

    Drawable getBarDrawable();

    Drawable getBarButtonDrawable();

    Drawable getCheckboxDrawable();

    ColorStateList getTextColors();
}
