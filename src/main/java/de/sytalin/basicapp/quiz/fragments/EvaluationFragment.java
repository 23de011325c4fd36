/*
 * Builds the evaluation screen for a finished game. For each active question of the quiz given
 * through setQuiz, it lists the question text, the answers the player selected and the right ones.
 * Each entry is coloured green or red by isAnsweredCorrectly. The bars, the title and the next
 * button take their drawables and text colours from the hosting QuizInterface, and the next button
 * hands the same quiz on to showResult. setQuiz must run before the view is created, because
 * onCreateView reads the quiz field directly.
 */
package de.sytalin.basicapp.quiz.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;
import de.sytalin.basicapp.quiz.model.Answer;
import de.sytalin.basicapp.quiz.model.Question;
import de.sytalin.basicapp.quiz.model.Quiz;

/**
 * Lists each question of the game with the answers given and the right ones, green when the
 * question was answered right, red otherwise; then on to the result.
 */
public class EvaluationFragment extends Fragment {

	QuizInterface parentQuizActivity;
	NavigationHelper navihelper;
	Quiz quiz;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting at attach time means a host that lacks QuizInterface fails at once with a
			// clear message, not later at its first use.
			parentQuizActivity = (QuizInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QuizInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The quiz is only set through setQuiz; the retained instance keeps it.
		setRetainInstance(true);
		navihelper = NavigationHelper.getInstance(getActivity().getApplicationContext(), getString(R.string.VBM_Core_Name));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.quiz_fragment_evaluation, container, false);
		mView.findViewById(R.id.quiz_start_topLayout).setBackground(parentQuizActivity.getBarDrawable());
		mView.findViewById(R.id.bottomLayout).setBackground(parentQuizActivity.getBarDrawable());
		((TextView) mView.findViewById(R.id.text_quiz_title)).setTextColor(parentQuizActivity.getTextColors());

		LinearLayout list = (LinearLayout) mView.findViewById(R.id.view_quiz_evaluation);
		// The quiz field must already be set here, since it is only ever assigned through setQuiz.
		for (Question question : quiz.getActiveQuestions()) {
			StringBuilder given = new StringBuilder();
			StringBuilder right = new StringBuilder();
			for (Answer answer : question.getAnswers()) {
				if (answer.isSelected()) {
					// The separator goes only before the second and later answers, so selected
					// answers A and C give "A, C". With none selected, the text after "Ihre
					// Antwort:" stays empty.
					given.append(given.length() > 0 ? ", " : "").append(answer.getText());
				}
				if (answer.isCorrect()) {
					right.append(right.length() > 0 ? ", " : "").append(answer.getText());
				}
			}
			TextView text = new TextView(getActivity());
			// The question and answer texts pass through Html.fromHtml together with the labels,
			// so markup in them is rendered rather than shown as tags.
			text.setText(Html.fromHtml(question.getText() + "<br/>Ihre Antwort: " + given + "<br/>Richtig: " + right));
			// Entries for wrongly answered questions get the red colour.
			text.setTextColor(question.isAnsweredCorrectly() ? Color.rgb(0, 110, 0) : Color.rgb(170, 0, 0));
			text.setPadding(0, 10, 0, 10);
			list.addView(text);
		}

		Button btnNext = (Button) mView.findViewById(R.id.btn_quiz_next);
		btnNext.setBackground(parentQuizActivity.getBarButtonDrawable());
		btnNext.setTextColor(parentQuizActivity.getTextColors());
		btnNext.setCompoundDrawablesWithIntrinsicBounds(null, new QuizButtonIconStateDrawable(
				new Drawable[] { getResources().getDrawable(R.drawable.ic_start) }, navihelper), null, null);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same quiz object moves on, with the player's selections still set on its
				// answers.
				parentQuizActivity.showResult(quiz);
			}
		});
		return mView;
	}

	public void setQuiz(Quiz quiz) {
		this.quiz = quiz;
	}
}
