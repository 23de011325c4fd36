/*
 * Plays the active questions of the host's quiz one at a time. showQuestion rebuilds the title
 * with an "(n/total)" counter and adds one check box per answer. Each box writes its state
 * straight into its Answer, so the choices live in the quiz. The next button reloads the ad,
 * advances currentQuestion, and then either shows the next question or passes the quiz to
 * showEvaluation. The leave button defers to the host's handleQuizBack. Only the question index is
 * saved in the instance state.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;
import de.sytalin.basicapp.quiz.model.Answer;
import de.sytalin.basicapp.quiz.model.Question;

import java.util.List;

/**
 * Plays the drawn questions one by one; each answer is a box to check. After the last question
 * the evaluation follows.
 */
public class QuizFragment extends Fragment {

	QuizInterface parentQuizActivity;
	NavigationHelper navihelper;
	View mView;
	TextView textQuizTitle;
	TextView textQuestion;
	LinearLayout answerContainer;
	/**
	 * This is a zero-based index into getActiveQuestions, shown to the player as currentQuestion +
	 * 1.
	 */
	int currentQuestion = 0;

	public static QuizFragment newInstance(String title) {
		QuizFragment f = new QuizFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			parentQuizActivity = (QuizInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QuizInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navihelper = NavigationHelper.getInstance(getActivity().getApplicationContext(), getString(R.string.VBM_Core_Name));
		// The answers given so far travel with the quiz that QuizActivity saves.
		if (savedInstanceState != null) {
			// The default 0 covers a saved bundle that lacks the key.
			currentQuestion = savedInstanceState.getInt("currentQuestion", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentQuestion", currentQuestion);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.quiz_fragment_question, container, false);
		mView.findViewById(R.id.quiz_start_topLayout).setBackground(parentQuizActivity.getBarDrawable());
		mView.findViewById(R.id.bottomLayout).setBackground(parentQuizActivity.getBarDrawable());

		textQuizTitle = (TextView) mView.findViewById(R.id.text_quiz_title);
		textQuizTitle.setTextColor(parentQuizActivity.getTextColors());
		textQuestion = (TextView) mView.findViewById(R.id.text_quiz_question);
		answerContainer = (LinearLayout) mView.findViewById(R.id.view_quiz_answers);

		Button btnLeave = (Button) mView.findViewById(R.id.btn_quiz_leave);
		setUpBarButton(btnLeave, R.drawable.ic_exit);
		btnLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentQuizActivity.handleQuizBack();
			}
		});

		Button btnNext = (Button) mView.findViewById(R.id.btn_quiz_next);
		setUpBarButton(btnNext, R.drawable.ic_start);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});

		// showQuestion uses textQuizTitle, textQuestion and answerContainer, so it can run only
		// after all three are assigned above.
		showQuestion();
		return mView;
	}

	private void setUpBarButton(Button button, int icon) {
		button.setBackground(parentQuizActivity.getBarButtonDrawable());
		button.setTextColor(parentQuizActivity.getTextColors());
		button.setCompoundDrawablesWithIntrinsicBounds(null, new QuizButtonIconStateDrawable(
				new Drawable[] { getResources().getDrawable(icon) }, navihelper), null, null);
	}

	private void showQuestion() {
		List<Question> questions = parentQuizActivity.getQuiz().getActiveQuestions();
		// currentQuestion must be below the list size, or get throws. nextQuestion checks that
		// bound before calling here, and onCreateView relies on a restored index still being
		// valid.
		Question question = questions.get(currentQuestion);

		// For example, the title "Quiz" at index 2 of 10 questions shows "Quiz (3/10)".
		textQuizTitle.setText(getArguments().getString("title") + " (" + (currentQuestion + 1) + "/" + questions.size() + ")");
		textQuestion.setText(Html.fromHtml(question.getText()));

		// Clearing first removes the boxes of the previous question, because the same container is
		// reused for every question.
		answerContainer.removeAllViews();
		// A single LayoutParams object is shared by all the answer boxes of this question.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 10);
		for (final Answer answer : question.getAnswers()) {
			CheckBox checkbox = new CheckBox(getActivity());
			checkbox.setLayoutParams(lp);
			checkbox.setText(Html.fromHtml(answer.getText()));
			checkbox.setTextColor(Color.BLACK);
			checkbox.setPadding(checkbox.getPaddingLeft(), 15, checkbox.getPaddingRight(), 15);
			checkbox.setBackground(parentQuizActivity.getCheckboxDrawable());
			// The box is checked before its listener is attached, so restoring an earlier choice
			// does not call setSelected again. Returning to a recreated screen still shows the
			// earlier choices.
			checkbox.setChecked(answer.isSelected());
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each listener writes to the answer it captured, so the choice is kept in the
					// quiz model and not in the view.
					answer.setSelected(isChecked);
				}
			});
			answerContainer.addView(checkbox);
		}
	}

	private void nextQuestion() {
		// The ad is reloaded on every press, the last one included.
		parentQuizActivity.reloadAd();
		currentQuestion++;
		// With 3 questions, pressing next on the third raises the index to 3, which fails this
		// check, so the evaluation opens instead.
		if (currentQuestion < parentQuizActivity.getQuiz().getActiveQuestions().size()) {
			showQuestion();
		} else {
			parentQuizActivity.showEvaluation(parentQuizActivity.getQuiz());
		}
	}
}
