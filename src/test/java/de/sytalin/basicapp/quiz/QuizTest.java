/*
 * Runs the quiz end to end under Robolectric on the bundled data. Each test launches MainActivity,
 * picks the "Quiz" drawer entry and builds QuizActivity from the intent that entry started. It
 * then clicks through the screens held in vbm_quiz_detail_container and checks the fragment shown,
 * the questions drawn and the dialogs. The static helpers are shared steps, and every click or
 * dialog button is followed by idle(), so fragment transactions and posted work finish before the
 * next check. The counts asserted below come from the bundled quiz: two categories, each with two
 * questions.
 */
package de.sytalin.basicapp.quiz;

import static de.sytalin.basicapp.TestSupport.idle;
import static de.sytalin.basicapp.TestSupport.latestAlert;
import static de.sytalin.basicapp.TestSupport.launch;
import static de.sytalin.basicapp.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.MainActivity;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.fragments.CategoryFragment;
import de.sytalin.basicapp.quiz.fragments.EvaluationFragment;
import de.sytalin.basicapp.quiz.fragments.OverviewFragment;
import de.sytalin.basicapp.quiz.fragments.QuizFragment;
import de.sytalin.basicapp.quiz.fragments.ResultFragment;
import de.sytalin.basicapp.quiz.model.Answer;
import de.sytalin.basicapp.quiz.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /** Picks the quiz entry in the drawer and starts the activity it asks for. */
    public static ActivityController<QuizActivity> openQuiz() {
        MainActivity main = launch().get();
        main.selectItem(main.getItemPositionByTitle("Quiz"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The drawer entry shows no screen of its own; it only starts an activity.
        // getNextStartedActivity takes that intent, setup() runs the activity through create,
        // start and resume, and idle() lets the first quiz screen commit.
        ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        idle();
        return quiz;
    }

    public static Fragment shown(QuizActivity quiz) {
        return quiz.getFragmentManager().findFragmentById(R.id.vbm_quiz_detail_container);
    }

    public static void click(QuizActivity quiz, int button) {
        // Finds the button in the currently shown fragment, so the caller must already be on the
        // screen that has it.
        shown(quiz).getView().findViewById(button).performClick();
        idle();
    }

    static ViewGroup categoryBoxes(QuizActivity quiz) {
        return (ViewGroup) shown(quiz).getView().findViewById(R.id.view_categoriesMain);
    }

    /** Answers the shown question right or wrong and moves on. */
    public static void answer(QuizActivity quiz, boolean right) {
        // The draw order is random, so the shown question is matched by its text against the
        // active questions.
        View view = shown(quiz).getView();
        ViewGroup boxes = (ViewGroup) view.findViewById(R.id.view_quiz_answers);
        String text = ((TextView) view.findViewById(R.id.text_quiz_question)).getText().toString();
        List<Answer> answers = null;
        for (Question question : quiz.getQuiz().getActiveQuestions()) {
            if (question.getText().equals(text)) {
                answers = question.getAnswers();
            }
        }
        // A box is ticked when its answer's correctness equals right, which relies on box i
        // belonging to answer i. For answers [correct, wrong], right gives [ticked, clear] and
        // wrong gives [clear, ticked].
        for (int i = 0; i < answers.size(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(answers.get(i).isCorrect() == right);
        }
        click(quiz, R.id.btn_quiz_next);
    }

    @Test
    public void quizEntryOpensTheOverviewFullScreenWithItsBanner() {
        QuizActivity quiz = openQuiz().get();
        assertTrue(shown(quiz) instanceof OverviewFragment);
        assertTrue((quiz.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View overview = shown(quiz).getView();
        assertEquals("Quiz", ((TextView) overview.findViewById(R.id.text_quiz_start_title)).getText().toString());
        assertEquals("Starte Quiz", ((TextView) overview.findViewById(R.id.btn_quizstarter_start)).getText().toString());
        assertNotNull(overview.findViewById(R.id.btn_quizstarter_highscore));
        // an enabled button's icon takes the text colour, also from styles without a highlight colour
        LayerDrawable icon = (LayerDrawable) ((TextView) overview.findViewById(R.id.btn_quizstarter_start)).getCompoundDrawables()[0];
        ReflectionHelpers.setField(NavigationHelper.getInstance(quiz, "VBMAppCore").getStyles(), "textColorHighlight", "");
        icon.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), icon.getDrawable(0).getColorFilter());
        // The container's one child is the DFP banner, and its background is the styles' colour.
        ViewGroup ads = (ViewGroup) quiz.findViewById(R.id.adView_container);
        assertEquals(1, ads.getChildCount());
        assertEquals(Color.parseColor("#1E5A96"), ((ColorDrawable) ads.getBackground()).getColor());

        click(quiz, R.id.btn_quizstarter_leave);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void categoriesAreChosenByBoxesAndAllLocksThem() {
        QuizActivity quiz = openQuiz().get();
        click(quiz, R.id.btn_quizstarter_start);
        assertTrue(shown(quiz) instanceof CategoryFragment);
        ViewGroup boxes = categoryBoxes(quiz);
        // "Alle", then each category's box with its description below
        assertEquals(5, boxes.getChildCount());
        CheckBox all = (CheckBox) boxes.getChildAt(0);
        CategoryCheckbox anatomy = (CategoryCheckbox) boxes.getChildAt(1);
        CategoryCheckbox billing = (CategoryCheckbox) boxes.getChildAt(3);
        assertEquals("Anatomie", anatomy.getText().toString());
        View start = shown(quiz).getView().findViewById(R.id.btn_quiz_start);
        // Start stays disabled until at least one category is ticked.
        assertFalse(start.isEnabled());
        billing.setChecked(true);
        assertTrue(start.isEnabled());
        billing.setChecked(false);
        assertFalse(start.isEnabled());

        all.setChecked(true);
        // Ticking "Alle" ticks and locks every category box, and enables start.
        assertTrue(anatomy.isChecked() && billing.isChecked() && !anatomy.isEnabled() && start.isEnabled());
        click(quiz, R.id.btn_quiz_start);
        assertTrue(shown(quiz) instanceof QuizFragment);
        // Both categories together give 2 + 2 = 4 questions. None are cut, so the bundled question
        // count is 0 or at least 4.
        assertEquals(4, quiz.getQuiz().getActiveQuestions().size());
    }

    @Test
    public void quizWithOneCategoryStartsAtOnce() {
        QuizActivity quiz = openQuiz().get();
        // With only one category left there is nothing to choose, so start skips the category
        // screen and draws that category's 2 questions.
        quiz.getQuiz().getCategories().remove(0);
        click(quiz, R.id.btn_quizstarter_start);
        assertTrue(shown(quiz) instanceof QuizFragment);
        assertEquals(2, quiz.getQuiz().getActiveQuestions().size());
    }

    @Test
    public void gameGoesThroughTheQuestionsToEvaluationAndResult() {
        // The controller is kept so the activity can be recreated mid-game.
        ActivityController<QuizActivity> controller = openQuiz();
        QuizActivity quiz = controller.get();
        click(quiz, R.id.btn_quizstarter_start);
        ((CheckBox) categoryBoxes(quiz).getChildAt(3)).setChecked(true);
        click(quiz, R.id.btn_quiz_start);

        answer(quiz, true);
        // leaving asks first; Cancel stays in the game
        quiz.onBackPressed();
        AlertDialog leave = latestAlert();
        assertEquals("Möchten Sie das Quiz wirklich verlassen?", message(leave));
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(quiz) instanceof QuizFragment);

        // a recreated activity keeps the game where it was
        controller.recreate();
        idle();
        quiz = controller.get();
        assertEquals("Quiz (2/2)", ((TextView) shown(quiz).getView().findViewById(R.id.text_quiz_title)).getText().toString());
        assertTrue(quiz.getQuiz().getActiveQuestions().get(0).isAnsweredCorrectly());

        answer(quiz, false);
        assertTrue(shown(quiz) instanceof EvaluationFragment);
        ViewGroup evaluation = (ViewGroup) shown(quiz).getView().findViewById(R.id.view_quiz_evaluation);
        assertEquals(2, evaluation.getChildCount());
        // The evaluation has one row per drawn question: green for the one answered right, red for
        // the one answered wrong.
        assertEquals(Color.rgb(0, 110, 0), ((TextView) evaluation.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.rgb(170, 0, 0), ((TextView) evaluation.getChildAt(1)).getCurrentTextColor());

        click(quiz, R.id.btn_quiz_next);
        assertTrue(shown(quiz) instanceof ResultFragment);
        // getResult counts one point per question answered right, so one right and one wrong gives
        // 1.
        assertEquals("1", ((TextView) shown(quiz).getView().findViewById(R.id.text_quiz_result_achievedPoints)).getText().toString());
        // Back from the result goes straight to the overview, with no leave dialog.
        quiz.onBackPressed();
        idle();
        assertTrue(shown(quiz) instanceof OverviewFragment);
    }

    @Test
    public void leavingAMidGameQuizWithOkGoesToTheOverview() {
        QuizActivity quiz = openQuiz().get();
        quiz.getQuiz().getCategories().remove(0);
        click(quiz, R.id.btn_quizstarter_start);
        // With one category the game starts at once, so leave is pressed on the first question.
        click(quiz, R.id.btn_quiz_leave);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // assertSame checks for exactly OverviewFragment, not a subclass of it.
        assertSame(OverviewFragment.class, shown(quiz).getClass());
    }
}
