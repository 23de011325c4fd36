/*
 * Runs a quiz inside one full-screen activity whose container swaps between overview, category
 * choice, quiz, result, evaluation and highscore fragments. The fragments navigate by calling the
 * QuizInterface methods on this activity, which replace the container content, log a screen view
 * when an analytics tracker exists and mostly reload the banner ad. The current Quiz is shared
 * state: showOverview loads it from the JSON path computed in onCreate, startQuiz changes it, and
 * onSaveInstanceState stores it for recreation. The activity also builds rounded, style-colored
 * drawables and text colors for the fragments from the NavigationHelper styles.
 */
package de.sytalin.basicapp.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;

import de.iww.goz.R;
import de.sytalin.basicapp.Basicapp;
import de.sytalin.basicapp.helpers.DFPHelper;
import de.sytalin.basicapp.helpers.JsonHelper;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.model.MenuConfigItemDetail;
import de.sytalin.basicapp.quiz.fragments.CategoryFragment;
import de.sytalin.basicapp.quiz.fragments.EvaluationFragment;
import de.sytalin.basicapp.quiz.fragments.HighscoreFragment;
import de.sytalin.basicapp.quiz.fragments.OverviewFragment;
import de.sytalin.basicapp.quiz.fragments.QuizFragment;
import de.sytalin.basicapp.quiz.fragments.ResultFragment;
import de.sytalin.basicapp.quiz.model.Category;
import de.sytalin.basicapp.quiz.model.Quiz;

import java.util.List;

public class QuizActivity extends Activity implements
        QuizInterface {

    /**
     * These tags serve both as fragment transaction tags and as the saved value that onCreate uses
     * to find the visible fragment again after recreation.
     */
    public static String TAG_OVERVIEWFRAGMENT = "QuizStarter";
    public static String TAG_RESULTFRAGMENT = "ResultFragment";
    public static String TAG_QUIZFRAGMENT = "QuizFragment";
    public static String TAG_HIGHSCOREFRAGMENT = "HighscoreFragment";
    public static String TAG_CATEGORYFRAGMENT = "CategoryFragment";
    public static String TAG_EVALUATIONFRAGMENT = "EvaluationFragment";
    /**
     * Passed to GradientDrawable.setCornerRadius, which takes pixels, so the rounding is the same
     * on every screen density.
     */
    private static float CORNER_RADIUS = 4.0F;
    CategoryFragment categoryFragment;
    View container;
    OverviewFragment overviewFragment;
    HighscoreFragment quizHighscoreFragment;
    ResultFragment resultFragment;
    QuizFragment quizFragment;
    EvaluationFragment evaluationFragment;
    /**
     * Starts empty and is filled in onCreate; showOverview reads it, so the path must be set
     * before the first showOverview call.
     */
    String pathToQuizJson = "";
    DFPHelper dfpHelper;
    private MenuConfigItemDetail configItem;
    private FragmentManager fragmentManager;
    private String title;
    private Quiz quiz;
    private NavigationHelper navihelper;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quiz_activity);

        container = findViewById(R.id.vbm_quiz_detail_container);
        // configItem is dereferenced below without a null check, so the starting intent must carry
        // a "config" extra.
        configItem = getIntent().getParcelableExtra("config");
        title = getIntent().getStringExtra("title");


        navihelper = NavigationHelper.getInstance(getApplicationContext(), getString(R.string.VBM_Core_Name));

        dfpHelper = new DFPHelper();
        findViewById(R.id.adView_container).setBackgroundColor(Color.parseColor(navihelper.getStyles().getBackgroundColor()));
        dfpHelper.loadAdViewBanner(navihelper.getStyles().getDfpZone(), (ViewGroup) findViewById(R.id.adView_container), this);

        fragmentManager = getFragmentManager();

        if (configItem.isCore()) {
            pathToQuizJson = getFilesDir().getAbsolutePath() + getString(R.string.VBM_Core_Path) + "VBMQuiz/" + configItem.getUrl();
        } else {
            pathToQuizJson = getFilesDir().getAbsolutePath() + getString(R.string.VBM_Content_Path) + "VBMQuiz/" + configItem.getUrl().replace("@content@", "");
        }

        // After recreation the quiz comes back from the bundle, and the fragment the framework
        // kept under the saved tag is put back into its field so onBackPressed and
        // onSaveInstanceState can see it; an empty tag skips this step.
        if (savedInstanceState != null) {
            quiz = savedInstanceState.getParcelable("activeQuiz");
            String fragmenttag = savedInstanceState.getString("activeFragment", "");
            if (fragmenttag.length() > 0) {

                Fragment fragment = fragmentManager.findFragmentByTag(fragmenttag);
                if (fragment instanceof QuizFragment) {
                    quizFragment = (QuizFragment) fragment;
                } else if (fragment instanceof HighscoreFragment) {
                    quizHighscoreFragment = (HighscoreFragment) fragment;
                } else if (fragment instanceof ResultFragment) {
                    resultFragment = (ResultFragment) fragment;
                } else if (fragment instanceof OverviewFragment) {
                    overviewFragment = (OverviewFragment) fragment;
                }
                fragmentManager.beginTransaction().show(fragment).commit();
            }
        } else {

            // A fresh start loads the quiz and shows the overview without animation.
            showOverview();
        }


    }


    @Override
    public void onBackPressed() {

        // Leaving a running quiz needs confirmation; OK returns to the overview, which reloads the
        // quiz from JSON and so discards the current run, while Cancel only closes the dialog.
        if (quizFragment != null && quizFragment.isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.quiz_leave_message)).setTitle(
                    getString(R.string.quiz_leave_title));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showOverview();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        } else if ((resultFragment != null && resultFragment.isVisible()) || (quizHighscoreFragment != null && quizHighscoreFragment.isVisible())) {
            showOverview();
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void showResult(Quiz quiz) {

        if (Basicapp.hasTracker()) {
            // Send a screen view.
            Basicapp.getGaTracker().setScreenName("Result");
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

        // A new fragment is made on each call so it always shows the quiz that was passed in;
        // replace removes whatever the container held before.
        resultFragment = new ResultFragment();
        resultFragment.setQuiz(quiz);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.vbm_quiz_detail_container, resultFragment, TAG_RESULTFRAGMENT);
        transaction.commit();
        this.dfpHelper.reloadAd();


    }


    @Override
    public void showHighscore() {
        if (Basicapp.hasTracker()) {
            // Send a screen view.
            Basicapp.getGaTracker().setScreenName("Highscore");
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Unlike the other screens, the highscore fragment is created once and reused, since it
        // depends only on configItem and title.
        if (quizHighscoreFragment == null) {
            quizHighscoreFragment = HighscoreFragment.newInstance(configItem, title);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.vbm_quiz_detail_container, quizHighscoreFragment, TAG_HIGHSCOREFRAGMENT);
        transaction.commit();
        this.dfpHelper.reloadAd();

    }


    @Override
    public void showEvaluation(Quiz quiz) {
        if (Basicapp.hasTracker()) {
            // Send a screen view.
            Basicapp.getGaTracker().setScreenName("Auswertung");
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
        // A new fragment is made each time and given the passed quiz before the transaction
        // commits.
        this.evaluationFragment = new EvaluationFragment();
        this.evaluationFragment.setQuiz(quiz);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.vbm_quiz_detail_container, this.evaluationFragment, TAG_EVALUATIONFRAGMENT);
        transaction.commit();
        this.dfpHelper.reloadAd();

    }

    @Override
    public void showQuiz() {

        // With more than one category the user chooses in CategoryFragment; with one or none, the
        // quiz starts at once over the whole list. quiz must already be loaded by showOverview or
        // restored in onCreate.
        if (quiz.getCategories().size() > 1) {
            if (Basicapp.hasTracker()) {
                // Send a screen view.
                Basicapp.getGaTracker().setScreenName("Auswahl Quizkategore");
                Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
            }

            this.categoryFragment = new CategoryFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            transaction.replace(R.id.vbm_quiz_detail_container, this.categoryFragment, TAG_CATEGORYFRAGMENT);
            transaction.commit();
        } else {
            startQuiz(quiz.getCategories());
        }
        this.dfpHelper.reloadAd();

    }

    @Override
    public void showOverview() {
        // The quiz is read again from disk on every call, so coming back here resets the questions
        // that startQuiz selected.
        quiz = JsonHelper.readQuizFromJSON(this.pathToQuizJson);

        if (Basicapp.hasTracker()) {
            // Send a screen view.
            Basicapp.getGaTracker().setScreenName("Quiz-Startseite");
            Basicapp.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The first display has no animation; later returns to an existing overview slide in.
        boolean animate = true;
        if (overviewFragment == null) {
            overviewFragment = new OverviewFragment();
            animate = false;
        }


        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        }
        transaction.replace(R.id.vbm_quiz_detail_container, overviewFragment, TAG_OVERVIEWFRAGMENT);
        transaction.commit();

    }

    @Override
    public void handleQuizBack() {
        // Lets fragment back buttons go through the same confirmation and navigation as the system
        // back key.
        onBackPressed();
    }

    @Override
    public StateListDrawable getButtonDrawable() {

        // Both gradient ends get the same color, which gives a flat rounded fill: the normal
        // background color at rest and the highlight color while pressed.
        int backgroundColor = Color.parseColor(navihelper.getStyles().getBackgroundColor());
        GradientDrawable defaultShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor});
        defaultShape.setCornerRadius(CORNER_RADIUS);


        int highlightColor = Color.parseColor(navihelper.getStyles().getBackgroundColorHighlight());
        GradientDrawable pressedShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{highlightColor, highlightColor});
        pressedShape.setCornerRadius(CORNER_RADIUS);
        
        StateListDrawable stateListDrawable = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so the pressed entry has to come
        // before the wildcard fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        stateListDrawable.addState(StateSet.WILD_CARD, defaultShape);

        return stateListDrawable;

    }

    @Override
    public Drawable getBarDrawable() {
        // A flat rounded shape in the style background color, with no state handling.
        int backgroundColor = Color.parseColor(navihelper.getStyles().getBackgroundColor());

        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor});
        shape.setCornerRadius(CORNER_RADIUS);

        return shape;
    }

    @Override
    public Drawable getBarButtonDrawable() {

        // Initialize a new GradientDrawable for default state
        GradientDrawable defaultGrad = new GradientDrawable();
        defaultGrad.setColor(Color.TRANSPARENT);

        // Initialize opaque pressed state gradients
        int colorGrad = Color.parseColor(navihelper.getStyles().getBackgroundColorHighlight());
        GradientDrawable pressedGrad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        colorGrad
                        , colorGrad
                }
        );

        // Finally, initialize the StateListDrawable
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Transparent at rest and filled with the highlight color when focused or pressed; unlike
        // the other shapes it has no corner radius.
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedGrad);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGrad);
        stateListDrawable.addState(StateSet.WILD_CARD, defaultGrad);

        return stateListDrawable;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        String fragmentTag = "";

        // The tracked fragments are checked in this order and the first visible one's tag is
        // saved; if none is visible the tag stays empty and onCreate restores no fragment.
        if (quizFragment != null && quizFragment.isVisible()) {
            fragmentTag = TAG_QUIZFRAGMENT;
        } else if (resultFragment != null && resultFragment.isVisible()) {
            fragmentTag = TAG_RESULTFRAGMENT;
        } else if (overviewFragment != null && overviewFragment.isVisible()) {
            fragmentTag = TAG_OVERVIEWFRAGMENT;
        } else if (quizHighscoreFragment != null && quizHighscoreFragment.isVisible()) {
            fragmentTag = TAG_HIGHSCOREFRAGMENT;
        }

        outState.putString("activeFragment", fragmentTag);

        // The quiz is stored as a Parcelable so its current state comes back in onCreate.
        outState.putParcelable("activeQuiz", quiz);

        super.onSaveInstanceState(outState);
    }


    @Override
    public ColorStateList getTextColors() {

        // The first matching state set wins: pressed or focused shows the highlight text color, a
        // state without enabled (the negative attribute) shows light gray, and the empty set
        // matches every other state with the normal text color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        Color.parseColor(navihelper.getStyles().getTextColorHighlight()),
                        Color.parseColor(navihelper.getStyles().getTextColorHighlight()),
                        Color.LTGRAY,
                        Color.parseColor(navihelper.getStyles().getTextColor())
                }
        );

        return colorStateList;
    }

    @Override
    public String getQuizId() {

        String[] dataSplit = configItem.getUrl().split("\\/");
        String id = dataSplit[dataSplit.length - 1].replace(".json", "");
        return id.replace("@content@", "");

    }

    private int getAlphaColor(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    @Override
    public String getQuizTitle() {
        return title;
    }

    @Override
    public Quiz getQuiz() {
        return quiz;
    }

    @Override
    public void startQuiz(List<Category> categories) {
        // Random active questions are chosen from the given categories on the shared quiz before
        // the quiz fragment is shown.
        quiz.setRandomActiveQuestions(categories);
        quizFragment = QuizFragment.newInstance(this.title);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.vbm_quiz_detail_container, quizFragment, TAG_QUIZFRAGMENT);
        transaction.commit();

    }

    @Override
    public Drawable getCheckboxDrawable() {
        GradientDrawable defaultGrad = new GradientDrawable();
        // A fixed light-gray fill at rest; the highlight is rebuilt with Color.rgb, which sets
        // alpha to 255, so a style color "#80FF0000" becomes opaque 0xFFFF0000.
        defaultGrad.setColor(0xffF2F2F2);
        defaultGrad.setCornerRadius(CORNER_RADIUS);

        // Initialize opaque pressed state gradients
        GradientDrawable pressedGrad = new GradientDrawable();
        int colorGrad = Color.parseColor(navihelper.getStyles().getBackgroundColorHighlight());
        pressedGrad.setColor(Color.rgb(Color.red(colorGrad), Color.green(colorGrad), Color.blue(colorGrad)));
        pressedGrad.setCornerRadius(CORNER_RADIUS);

        // Finally, initialize the StateListDrawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedGrad);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGrad);
        stateListDrawable.addState(StateSet.WILD_CARD, defaultGrad);

        return stateListDrawable;
    }

    @Override
    public void reloadAd() {
        // Works only when a banner view exists; the reload is posted to the UI thread, so this
        // method can be called from any thread.
        if (this.dfpHelper != null && this.dfpHelper.getAdView() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dfpHelper.reloadAd();
                }
            });
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API level 18, a non-null condensed title is replaced by its plain String form
        // before the default handling runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed()
                    .toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

}
