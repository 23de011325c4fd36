/*
 * Builds the quiz start screen: a title and three buttons that pass navigation back to the hosting
 * activity. onAttach stores the activity as a QuizInterface and onCreate fetches the shared
 * navigation helper. onCreateView runs after both and uses them for the title, text colours, bar
 * and button backgrounds, and icons. Start and highscore call showQuiz and showHighscore on the
 * activity, while leave finishes the activity. All styling comes from the activity's drawables and
 * colours; the layout only supplies the views.
 */
package de.sytalin.basicapp.quiz.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;

public class OverviewFragment extends Fragment {

	/**
	 * Passed to every QuizButtonIconStateDrawable built in onCreateView; it is null until onCreate
	 * has run.
	 */
	NavigationHelper navihelper;

	/**
	 * Set in onAttach, which precedes onCreateView, so the view setup can dereference it without a
	 * null check.
	 */
	QuizInterface parentQuizActivity;

	/**
	 * These view references are assigned only in onCreateView and point into the layout inflated
	 * there.
	 */
	Button btnStart;
	Button btnLeave;
	Button btnHighscore;
	TextView textQuizTitle;
	View mView;

	/**
	 * Called when the fragment is attached to the activity. Checks wether the
	 * attached activity implements QuizInterface. If not, ClassCastException
	 * is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement QuizInterface fails here, and the exception is
			// rethrown with a message naming that activity.
			parentQuizActivity = (QuizInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement QuizInterface");
		}
	}

	/**
	 * Called when the fragment is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns a shared instance keyed by the core name string, so this and the other quiz
		// fragments work with the same helper.
		navihelper = NavigationHelper.getInstance(getActivity()
				.getApplicationContext(), getString(R.string.VBM_Core_Name));
	}

	/**
	 * Creates the quiz overview
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.quiz_fragment_starter, container,
				false);
		textQuizTitle = (TextView) mView.findViewById(R.id.text_quiz_start_title);
		// The same activity title is reused for the start button label further down.
		textQuizTitle.setText(parentQuizActivity.getQuizTitle());
		textQuizTitle.setTextColor(parentQuizActivity.getTextColors());

		btnStart = (Button) mView.findViewById(R.id.btn_quizstarter_start);

		// Set up the backgrounds
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// API 16 and above use setBackground; older devices fall back to the deprecated
			// setBackgroundDrawable with the same drawable, so both branches must be edited
			// together.
			mView.findViewById(R.id.quiz_start_topLayout).setBackground(
					parentQuizActivity.getBarDrawable());
			mView.findViewById(R.id.bottomLayout).setBackground(
					parentQuizActivity.getBarDrawable());
		} else {
			mView.findViewById(R.id.quiz_start_topLayout).setBackgroundDrawable(
					parentQuizActivity.getBarDrawable());
			mView.findViewById(R.id.bottomLayout).setBackgroundDrawable(
					parentQuizActivity.getBarDrawable());
		}

		// Set up the drawable
		QuizButtonIconStateDrawable iconStart = new QuizButtonIconStateDrawable(
				new Drawable[] { getResources().getDrawable(
						R.drawable.ic_start) }, navihelper);

		// The start and highscore icons sit left of the text, while the leave icon below sits
		// above it.
		btnStart.setCompoundDrawablesWithIntrinsicBounds(iconStart, null,
				null, null);
		// For a quiz title "Anatomie" the label reads "Starte Anatomie".
		btnStart.setText("Starte " + parentQuizActivity.getQuizTitle());
		btnStart.setTextColor(parentQuizActivity.getTextColors());
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Call the activity
				parentQuizActivity.showQuiz();
			}
		});

		btnHighscore = (Button) mView
				.findViewById(R.id.btn_quizstarter_highscore);
		// Set up the drawable
		QuizButtonIconStateDrawable iconHighscore = new QuizButtonIconStateDrawable(
				new Drawable[] { getResources().getDrawable(
						R.drawable.ic_highscore) }, navihelper);
		btnHighscore.setCompoundDrawablesWithIntrinsicBounds(iconHighscore,
				null, null, null);
		btnHighscore.setTextColor(parentQuizActivity.getTextColors());
		btnHighscore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Call the activity
				parentQuizActivity.showHighscore();
			}
		});

		btnLeave = (Button) mView.findViewById(R.id.btn_quizstarter_leave);
		// Set up the drawable
		QuizButtonIconStateDrawable iconLeave = new QuizButtonIconStateDrawable(
				new Drawable[] { getResources()
						.getDrawable(R.drawable.ic_exit) }, navihelper);
		btnLeave.setCompoundDrawablesWithIntrinsicBounds(null, iconLeave, null,
				null);
		btnLeave.setTextColor(parentQuizActivity.getTextColors());
		btnLeave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This closes the whole hosting activity rather than swapping fragments, so
				// leaving returns to whatever screen started the quiz.
				getActivity().finish();
			}
		});
		// Set up the background drawables
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Start and highscore get the regular button drawable; leave gets the bar button
			// drawable, the same kind used for the highscore back button.
			btnStart.setBackground(parentQuizActivity.getButtonDrawable());
			btnLeave.setBackground(parentQuizActivity.getBarButtonDrawable());
			btnHighscore.setBackground(parentQuizActivity.getButtonDrawable());
		} else {
			btnStart.setBackgroundDrawable(parentQuizActivity.getButtonDrawable());
			btnLeave.setBackgroundDrawable(parentQuizActivity
					.getBarButtonDrawable());
			btnHighscore.setBackgroundDrawable(parentQuizActivity.getButtonDrawable());
		}
		return mView;
	}
}
