/*
 * Builds the quiz's category-selection screen from data and styling supplied by the hosting
 * activity, which must implement QuizInterface. onCreate loads the category list once and retains
 * the fragment across configuration changes. onCreateView inflates the layout and styles the bars
 * and buttons. It then adds an "Alle" checkbox, followed by one checkbox per category and an HTML
 * description below any category that has one. Checking any category enables the start button,
 * which hands the checked categories to startQuiz; the leave button returns to the overview.
 */
package de.sytalin.basicapp.quiz.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.CategoryCheckbox;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;
import de.sytalin.basicapp.quiz.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
	View mView;
	QuizInterface parentQuizActivity;
	NavigationHelper navihelper;
	List<Category> categories;
	/**
	 * Rebuilt on every onCreateView, in the same order as categories; the "Alle", category and
	 * start-button listeners all read this field when they fire.
	 */
	List<CategoryCheckbox> checkboxes;
	TextView textQuizTitle;
	LinearLayout checkboxContainer;
	Button btnStart;
	Button btnLeave;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast when attached to an activity that cannot supply the quiz, title, colors
			// and drawables used below.
			this.parentQuizActivity = (QuizInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QuizInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the instance retained, onCreate runs only once, so categories keep their first load
		// while onAttach and onCreateView run again for each new activity and view.
		setRetainInstance(true);
		// navihelper is handed to the icon state drawables of both bar buttons.
		navihelper = NavigationHelper.getInstance(getActivity().getApplicationContext(), getString(R.string.VBM_Core_Name));
		categories = parentQuizActivity.getQuiz().getCategories();
	}

	/**
	 * The suppression covers the setBackground calls, each of which is guarded by an SDK check.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.quiz_fragment_categories, container, false);

		textQuizTitle = (TextView) mView.findViewById(R.id.text_quiz_title);
		textQuizTitle.setText(parentQuizActivity.getQuizTitle());
		textQuizTitle.setTextColor(parentQuizActivity.getTextColors());

		checkboxContainer = (LinearLayout) mView.findViewById(R.id.view_categoriesMain);

		// setBackground exists only from API 16 (Jelly Bean); older devices use
		// setBackgroundDrawable. The same split repeats for every background below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mView.findViewById(R.id.quiz_start_topLayout).setBackground(parentQuizActivity.getBarDrawable());
			mView.findViewById(R.id.bottomLayout).setBackground(parentQuizActivity.getBarDrawable());
		} else {
			mView.findViewById(R.id.quiz_start_topLayout).setBackgroundDrawable(parentQuizActivity.getBarDrawable());
			mView.findViewById(R.id.bottomLayout).setBackgroundDrawable(parentQuizActivity.getBarDrawable());
		}

		btnLeave = (Button) mView.findViewById(R.id.btn_quiz_leave);
		QuizButtonIconStateDrawable stateExitDrawable = new QuizButtonIconStateDrawable(new Drawable[] { getResources()
				.getDrawable(R.drawable.ic_exit) }, navihelper);
		btnLeave.setCompoundDrawablesWithIntrinsicBounds(null, stateExitDrawable, null, null);
		btnLeave.setTextColor(parentQuizActivity.getTextColors());
		btnLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentQuizActivity.showOverview();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			btnLeave.setBackground(parentQuizActivity.getBarButtonDrawable());
		} else {
			btnLeave.setBackgroundDrawable(parentQuizActivity.getBarButtonDrawable());
		}

		btnStart = (Button) mView.findViewById(R.id.btn_quiz_start);
		QuizButtonIconStateDrawable stateDrawable = new QuizButtonIconStateDrawable(new Drawable[] { getResources()
				.getDrawable(R.drawable.ic_start) }, navihelper);
		btnStart.setCompoundDrawablesWithIntrinsicBounds(null, stateDrawable, null, null);
		btnStart.setTextColor(parentQuizActivity.getTextColors());
		// Starts disabled because no category is checked yet; the per-category listeners re-enable
		// it.
		btnStart.setEnabled(false);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection follows checkbox order, which matches category order; for example,
				// with categories A, B and C and only A and C checked, startQuiz receives [A, C].
				List<Category> list = new ArrayList<Category>();
				for (CategoryCheckbox checkbox : checkboxes) {
					if (checkbox.isChecked()) {
						list.add(checkbox.getCategory());
					}
				}
				parentQuizActivity.startQuiz(list);
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			btnStart.setBackground(parentQuizActivity.getBarButtonDrawable());
		} else {
			btnStart.setBackgroundDrawable(parentQuizActivity.getBarButtonDrawable());
		}

		CheckBox allCheckbox = new CheckBox(getActivity());
		allCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking "Alle" checks and locks every category box, so none can be unchecked on
				// its own; unchecking it clears and unlocks them all. Each setChecked call also
				// fires that box's listener, which updates the start button.
				for (CategoryCheckbox checkbox : checkboxes) {
					checkbox.setChecked(isChecked);
					checkbox.setEnabled(!isChecked);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams instance is shared by every checkbox and description view, so a change
		// here affects all of them; margins are in pixels.
		lp.setMargins(0, 10, 0, 10);
		allCheckbox.setLayoutParams(lp);
		allCheckbox.setText("Alle");
		allCheckbox.setTextColor(Color.BLACK);
		allCheckbox.setPadding(allCheckbox.getPaddingLeft(), 15, allCheckbox.getPaddingRight(), 15);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			allCheckbox.setBackground(parentQuizActivity.getCheckboxDrawable());
		} else {
			allCheckbox.setBackgroundDrawable(parentQuizActivity.getCheckboxDrawable());
		}
		checkboxContainer.addView(allCheckbox);

		checkboxes = new ArrayList<CategoryCheckbox>();
		for (Category category : categories) {
			CategoryCheckbox checkbox = new CategoryCheckbox(getActivity(), category);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Rescans every box on each change, so unchecking one of two checked boxes
					// keeps the start button enabled, while unchecking the last one disables it.
					btnStart.setEnabled(anyBoxesChecked());
				}

				private boolean anyBoxesChecked() {
					for (CategoryCheckbox box : checkboxes) {
						if (box.isChecked()) {
							return true;
						}
					}
					return false;
				}
			});
			checkbox.setLayoutParams(lp);
			// Category names are rendered as HTML, so markup in a name is formatted, not shown
			// literally.
			checkbox.setText(Html.fromHtml(category.getName()));
			checkbox.setTextColor(Color.BLACK);
			checkbox.setPadding(checkbox.getPaddingLeft(), 15, checkbox.getPaddingRight(), 15);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				checkbox.setBackground(parentQuizActivity.getCheckboxDrawable());
			} else {
				checkbox.setBackgroundDrawable(parentQuizActivity.getCheckboxDrawable());
			}
			checkboxContainer.addView(checkbox);
			checkboxes.add(checkbox);
			// A WebView is added only for a non-null, non-empty description, and it sits directly
			// under its checkbox.
			if (category.getDescription() != null && category.getDescription().length() > 0) {
				WebView wv = new WebView(getActivity(), null);
				wv.setLayoutParams(lp);
				// The charset is given inside the MIME type; the encoding argument is null.
				wv.loadData(category.getDescription(), "text/html; charset=UTF-8", null);
				wv.setBackgroundColor(Color.parseColor("#F2F2F2"));
				checkboxContainer.addView(wv);
			}
		}

		return mView;
	}
}
