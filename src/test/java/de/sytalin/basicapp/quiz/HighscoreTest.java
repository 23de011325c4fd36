package de.sytalin.basicapp.quiz;

import static de.sytalin.basicapp.TestSupport.idle;
import static de.sytalin.basicapp.TestSupport.latestAlert;
import static de.sytalin.basicapp.TestSupport.message;
import static de.sytalin.basicapp.TestSupport.waitFor;
import static de.sytalin.basicapp.quiz.QuizTest.answer;
import static de.sytalin.basicapp.quiz.QuizTest.click;
import static de.sytalin.basicapp.quiz.QuizTest.openQuiz;
import static de.sytalin.basicapp.quiz.QuizTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import de.iww.goz.R;
import de.sytalin.basicapp.fragments.VBMWebInterface;
import de.sytalin.basicapp.quiz.fragments.HighscoreFragment;
import de.sytalin.basicapp.quiz.fragments.OverviewFragment;
import de.sytalin.basicapp.quiz.fragments.ResultFragment;
import de.sytalin.basicapp.quiz.model.Quiz;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import servers.QuizServer;

/** Saving and showing highscores against the quiz server stand-in, reached as quiz.example. */
@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

    QuizServer server;

    @Before
    public void startServer() throws IOException {
        // Sets a fixed ANDROID_ID before the quiz opens. The bridge test expects exactly this
        // value from getDeviceID().
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0badc0ffee123456");
        // The server takes Quiz.KEYKEY. refusedKeyIsAFailedSave builds one with a different phrase
        // to see a save refused.
        server = new QuizServer(Quiz.KEYKEY, "127.0.0.2", 80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String scores() throws IOException {
        // Reads the stored scores of the quiz zahnquiz as JSON text. The result is "[]" while
        // nothing has been saved.
        try (InputStream in = new URL("http://quiz.example/scores?quiz=zahnquiz").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the billing category, one question right, and arrives at the result. */
    static ActivityController<QuizActivity> playToTheResult() {
        ActivityController<QuizActivity> controller = openQuiz();
        QuizActivity quiz = controller.get();
        // Removing the first category leaves only the billing category for the game.
        quiz.getQuiz().getCategories().remove(0);
        click(quiz, R.id.btn_quizstarter_start);
        answer(quiz, true);
        answer(quiz, false);
        // After the answers, the next button leads to the result screen, where save() finds the
        // name field.
        click(quiz, R.id.btn_quiz_next);
        return controller;
    }

    static void save(QuizActivity quiz, String name) {
        ((EditText) shown(quiz).getView().findViewById(R.id.editText_quiz_name)).setText(name);
        click(quiz, R.id.btn_quiz_result_Save);
    }

    @Test
    public void namedScoreIsSavedAndTheHighscoreFollows() throws IOException {
        QuizActivity quiz = playToTheResult().get();
        // A name of only a blank counts as empty: the field shows an error, and nothing reaches
        // the server.
        save(quiz, " ");
        assertEquals("Bitte Name eingeben", ((EditText) shown(quiz).getView().findViewById(R.id.editText_quiz_name)).getError().toString());
        assertEquals("[]", scores());

        save(quiz, "Jörg");
        final QuizActivity playing = quiz;
        // The highscore screen appears only after the save has finished, and the stored entry
        // carries the 1 point from the one right answer.
        waitFor(() -> shown(playing) instanceof HighscoreFragment);
        assertEquals("[{\"name\":\"Jörg\",\"points\":1}]", scores());
    }

    @Test
    public void saveGoesOnThroughARotation() {
        List<Runnable> background = new ArrayList<Runnable>();
        // Background tasks are collected instead of run, so the save is still in progress when the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<QuizActivity> controller = playToTheResult();
        save(controller.get(), "Ben");
        // The latest dialog at this point is the saving progress dialog.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());

        // the progress moves to the recreated activity, and the highscore follows there
        controller.recreate();
        idle();
        assertFalse(saving.isShowing());
        Dialog savingAgain = ShadowDialog.getLatestDialog();
        assertTrue(savingAgain.isShowing());
        // Runs the held work only after the recreation, so its result must reach the new activity.
        background.forEach(Runnable::run);
        waitFor(() -> shown(controller.get()) instanceof HighscoreFragment);
        assertFalse(savingAgain.isShowing());
    }

    @Test
    public void failedSaveOffersRetryOrTheOverview() {
        // With the server stopped before the save, every save attempt fails.
        server.stop();
        QuizActivity quiz = playToTheResult().get();
        save(quiz, "Ben");
        waitFor(() -> latestAlert() != null && latestAlert().isShowing() && message(latestAlert()).startsWith("Highscore konnte nicht"));
        // The positive button stays on the result screen to try again, and the negative button
        // below goes to the overview.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(quiz) instanceof ResultFragment);

        save(quiz, "Ben");
        waitFor(() -> latestAlert().isShowing() && message(latestAlert()).startsWith("Highscore konnte nicht"));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(quiz) instanceof OverviewFragment);
    }

    @Test
    public void refusedKeyIsAFailedSave() throws IOException {
        server.stop();
        // A server with a different key refuses the save. The app shows the same failure, and no
        // score is stored.
        server = new QuizServer("another phrase", "127.0.0.2", 80);
        QuizActivity quiz = playToTheResult().get();
        save(quiz, "Ben");
        waitFor(() -> latestAlert() != null && latestAlert().isShowing() && message(latestAlert()).startsWith("Highscore konnte nicht"));
        assertEquals("[]", scores());
    }

    @Test
    public void highscorePageGetsTheQuizApiThroughTheBridge() throws Exception {
        QuizActivity quiz = openQuiz().get();
        click(quiz, R.id.btn_quizstarter_highscore);
        assertTrue(shown(quiz) instanceof HighscoreFragment);
        WebView page = (WebView) shown(quiz).getView().findViewById(R.id.quiz_highscore_webview);
        // Pages loaded from file URLs may not reach other origins.
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        // a link out of the page opens in the browser, away from the bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://quiz.example/"));
        assertEquals("http://quiz.example/", shadowOf(quiz).getNextStartedActivity().getDataString());
        // The page is built as text and loaded with a base URL in the app's files directory. It
        // includes the bridge script from the assets, the table colours in a style block and the
        // call that asks for the quiz API.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals("file:///" + quiz.getFilesDir().getAbsolutePath() + "/VBM_config/VBMAppCore/", load.baseUrl);
        assertTrue(load.data.contains("<script src=\"file:///android_asset/vbmfunctions_android.js\""));
        assertTrue(load.data.contains("th{background:#1E5A96;color:#FFFFFF}</style>"));
        assertTrue(load.data.contains("vbmapp.getQuizApi('showScores')"));

        // The bridge is registered under the name "vbmapp" that the page's script calls.
        VBMWebInterface bridge = (VBMWebInterface) shadowOf(page).getJavascriptInterface("vbmapp");
        assertEquals("zahnquiz", bridge.getQuizID());
        assertEquals("0badc0ffee123456", bridge.getDeviceID());
        assertTrue(bridge.getQuiz().contains("\"QuestionCount\": 4"));
        bridge.getQuizApi("showScores");
        // The answer comes back as a javascript: URL loaded into the page: the JSON between the
        // quotes, followed by the name of the request.
        String prefix = "javascript:web2native.returnValue('";
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(prefix));
        String call = shadowOf(page).getLastLoadedUrl();
        assertTrue(call.endsWith("','showScores')"));
        // Cuts off the prefix and the "','showScores')" suffix, which leaves the JSON, whose url
        // field is checked below.
        JSONObject api = new JSONObject(call.substring(prefix.length(), call.length() - "','showScores')".length()));
        assertEquals("http://quiz.example", api.getString("url"));

        server.stop();
        bridge.getQuizApi("showScores");
        // With the server down, the same request ends in the page's noConnection() call.
        waitFor(() -> "javascript:noConnection();".equals(shadowOf(page).getLastLoadedUrl()));

        click(quiz, R.id.btn_quiz_highscore_back);
        assertTrue(shown(quiz) instanceof OverviewFragment);
    }
}
