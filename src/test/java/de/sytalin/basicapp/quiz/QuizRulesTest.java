/*
 * Tests the quiz rules on the bundled zahnquiz.json, which JsonHelper reads into a Quiz: which
 * questions a draw picks from the chosen categories, how answers score points, and what a Quiz
 * keeps through a Parcel round trip, as a recreated activity would get it back.
 */
package de.sytalin.basicapp.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import de.sytalin.basicapp.helpers.JsonHelper;
import de.sytalin.basicapp.quiz.model.Category;
import de.sytalin.basicapp.quiz.model.Question;
import de.sytalin.basicapp.quiz.model.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The rules of the game: the draw, the points and the quiz that a recreated activity gets back. */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    /**
     * Each call reads the file again, so tests do not share selected answers or drawn questions.
     */
    static Quiz bundledQuiz() {
        return JsonHelper.readQuizFromJSON("src/main/packages/core/VBMAppCore/VBMQuiz/zahnquiz.json");
    }

    @Test
    public void drawTakesAtMostTheQuestionCountFromTheChosenCategoriesOnly() {
        Quiz quiz = bundledQuiz();
        Category anatomy = quiz.getCategories().get(0);
        Category billing = quiz.getCategories().get(1);

        quiz.setRandomActiveQuestions(Collections.singletonList(billing));
        // With only billing chosen, the active questions are exactly that category's questions.
        assertEquals(new HashSet<Question>(billing.getQuestions()), new HashSet<Question>(quiz.getActiveQuestions()));

        Set<Question> drawn = new HashSet<Question>();
        // Each draw from both categories gives 4 distinct questions. Across 30 draws all 5
        // questions of the two categories turn up, so the draw is not the same four every time.
        for (int game = 0; game < 30; game++) {
            quiz.setRandomActiveQuestions(Arrays.asList(anatomy, billing));
            assertEquals(4, new HashSet<Question>(quiz.getActiveQuestions()).size());
            drawn.addAll(quiz.getActiveQuestions());
        }
        assertEquals(5, drawn.size());
    }

    @Test
    public void aQuestionEarnsItsPointOnlyWithExactlyTheRightAnswers() {
        Quiz quiz = bundledQuiz();
        quiz.setRandomActiveQuestions(Collections.singletonList(quiz.getCategories().get(0)));
        assertEquals(0, quiz.getResult());
        Question sideTeeth = null;
        for (Question question : quiz.getActiveQuestions()) {
            if (question.getText().startsWith("Welche Zähne")) {
                sideTeeth = question;
            } else {
                // Selecting only the first answer answers each of these questions correctly, which
                // is where the result of 2 comes from.
                question.getAnswers().get(0).setSelected(true);
            }
        }
        assertEquals(2, quiz.getResult());
        // two answers are right there: one of them is not enough, a wrong one too many
        sideTeeth.getAnswers().get(0).setSelected(true);
        assertFalse(sideTeeth.isAnsweredCorrectly());
        // Both right answers selected: this question now counts, and the result rises from 2 to 3.
        sideTeeth.getAnswers().get(1).setSelected(true);
        assertEquals(3, quiz.getResult());
        // An extra, wrong answer takes the point away again.
        sideTeeth.getAnswers().get(2).setSelected(true);
        assertEquals(2, quiz.getResult());
    }

    @Test
    public void parcelledQuizKeepsTheGameAndTheAnswersGiven() {
        Quiz quiz = bundledQuiz();
        quiz.setRandomActiveQuestions(quiz.getCategories());
        quiz.getActiveQuestions().get(2).getAnswers().get(1).setSelected(true);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(quiz, 0);
        // Rewinds to the start before reading, because reading continues from where writing
        // stopped.
        parcel.setDataPosition(0);
        Quiz restored = parcel.readParcelable(Quiz.class.getClassLoader());

        assertEquals(2, restored.getCategories().size());
        assertEquals("<p>Fragen zur Gebührenordnung</p>", restored.getCategories().get(1).getDescription());
        assertEquals(4, restored.getActiveQuestions().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(quiz.getActiveQuestions().get(i).getText(), restored.getActiveQuestions().get(i).getText());
        }
        // The selected answer survives the round trip, so the restored result matches the
        // original.
        assertTrue(restored.getActiveQuestions().get(2).getAnswers().get(1).isSelected());
        assertEquals(quiz.getResult(), restored.getResult());
        // a new game draws from the categories again
        restored.setRandomActiveQuestions(restored.getCategories());
        assertEquals(4, restored.getActiveQuestions().size());
    }
}
