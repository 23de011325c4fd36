/*
 * Shows the score of a finished quiz, lets the player enter a name, and posts that score as a
 * highscore through two HTTP requests run off the main thread. The host activity must implement
 * QuizInterface, which supplies colours, bar drawables, the quiz id and navigation to the overview
 * or highscore screens. setQuiz must be called before the view is built, because onCreateView
 * reads quiz.getResult(). Save starts a SaveRequest that first fetches a server URL and key, then
 * posts the score to that URL's save endpoint. It then opens the highscore screen or offers a
 * retry dialog; the fragment is retained, so a running SaveRequest survives a rotation.
 */
package de.sytalin.basicapp.quiz.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.iww.goz.R;
import de.sytalin.basicapp.helpers.NavigationHelper;
import de.sytalin.basicapp.quiz.QuizButtonIconStateDrawable;
import de.sytalin.basicapp.quiz.QuizInterface;
import de.sytalin.basicapp.quiz.model.Quiz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends Fragment {
    QuizInterface parentQuizActivity;
    NavigationHelper navihelper;

    Button btnSave;
    Button btnLeave;

    View mView;
    Quiz quiz;
    TextView textAchievedPoints;
    EditText editTextName;
    /**
     * Latest save task; it outlives the view because the instance is retained, so onCreateView and
     * onDestroyView can show or dismiss its progress dialog.
     */
    SaveRequest saveRequest;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails early with a clearer message if the host does not implement
        // QuizInterface; every later call on parentQuizActivity depends on it.
        try {
            parentQuizActivity = (QuizInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement QuizInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with quiz and saveRequest, across configuration changes; only the
        // view hierarchy is rebuilt.
        setRetainInstance(true);
        // The helper is passed to the QuizButtonIconStateDrawable icons built in onCreateView.
        navihelper = NavigationHelper.getInstance(getActivity().getApplicationContext(), getString(R.string.VBM_Core_Name));
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.quiz_fragment_result, container, false);

        // Hintergrund für Unten und oben
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // setBackground exists only from API 16 (Jelly Bean); older devices get the same
            // drawables through the deprecated setBackgroundDrawable.
            mView.findViewById(R.id.layout_quiz_result_bottom).setBackground(parentQuizActivity.getBarDrawable());
            mView.findViewById(R.id.layout_quiz_result_top).setBackground(parentQuizActivity.getBarDrawable());
        }
        else
        {
            mView.findViewById(R.id.layout_quiz_result_bottom).setBackgroundDrawable(parentQuizActivity.getBarDrawable());
            mView.findViewById(R.id.layout_quiz_result_top).setBackgroundDrawable(parentQuizActivity.getBarDrawable());
        }
        // ResultText
        ((TextView)mView.findViewById(R.id.text_quiz_result_highscore)).setTextColor(parentQuizActivity.getTextColors());

        // Richtige Antworten
        textAchievedPoints = (TextView)mView.findViewById(R.id.text_quiz_result_achievedPoints);
        // quiz must already be set through setQuiz; a null quiz makes this line throw a
        // NullPointerException.
        textAchievedPoints.setText("" + quiz.getResult());

        // Name
        editTextName = (EditText) mView.findViewById(R.id.editText_quiz_name);
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Removes the error marker set by the Save button as soon as anything is
                    // typed, including only spaces, which Save still rejects after trimming.
                    editTextName.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Leave
        btnLeave = (Button) mView.findViewById(R.id.btn_quiz_result_Leave);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            btnLeave.setBackground(parentQuizActivity.getBarButtonDrawable());
        }
        else
        {
            btnLeave.setBackgroundDrawable(parentQuizActivity.getBarButtonDrawable());
        }
        btnLeave.setTextColor(parentQuizActivity.getTextColors());
        QuizButtonIconStateDrawable iconExit = new QuizButtonIconStateDrawable(new Drawable[]{getResources().getDrawable(R.drawable.ic_exit)}, navihelper);
        // The icon goes in the top slot, so it is drawn above the button text.
        btnLeave.setCompoundDrawablesWithIntrinsicBounds(null, iconExit, null, null);
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving; the score is not sent anywhere.
                parentQuizActivity.showOverview();
            }
        });

        // Save
        btnSave= (Button) mView.findViewById(R.id.btn_quiz_result_Save);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            btnSave.setBackground(parentQuizActivity.getBarButtonDrawable());
        }
        else
        {
            btnSave.setBackgroundDrawable(parentQuizActivity.getBarButtonDrawable());
        }
        btnSave.setTextColor(parentQuizActivity.getTextColors());
        QuizButtonIconStateDrawable iconHighscore = new QuizButtonIconStateDrawable(new Drawable[]{getResources().getDrawable(R.drawable.ic_highscore)}, navihelper);
        btnSave.setCompoundDrawablesWithIntrinsicBounds(null, iconHighscore, null, null);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check trims the text, so "   " is rejected, but the untrimmed text is what
                // gets sent: " abc " is saved with its spaces.
                if (editTextName.getText().toString().trim().length() > 0) {
                    // Each valid tap creates a new task, and the field then points to the newest
                    // one.
                    saveRequest = new SaveRequest(editTextName.getText().toString());
                    saveRequest.execute();
                } else {
                    editTextName.setError("Bitte Name eingeben");
                }
            }
        });

        // A save still running when the view is made anew (a rotation) shows its progress again,
        // now over the new activity.
        if (saveRequest != null && saveRequest.getStatus() == AsyncTask.Status.RUNNING && !saveRequest.isCancelled()) {
            saveRequest.onPreExecute();
        }
        return  mView;
    }

    @Override
    public void onDestroyView() {
        // The progress dialog belongs to the activity that goes with this view.
        if (saveRequest != null) {
            // progressDialog is set in onPreExecute, which execute runs before the field can be
            // read here, so it is never null at this point; onCreateView shows a fresh dialog if
            // the task is still running.
            saveRequest.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        // Must be called before the view is created.
        this.quiz = quiz;
    }

    /**
     * The Boolean result means "an error happened", not success. execute is called with no
     * parameters; the data comes from playerName and the fragment's quiz and parentQuizActivity.
     */
    class SaveRequest extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;
        private String playerName;

        SaveRequest(String playerName) {
            this.playerName = playerName;
        }
        @Override
        protected void onPreExecute() {
            // Builds a new dialog on the current activity each time, replacing the field's earlier
            // dialog when onCreateView calls this again after a rotation.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Highscore wird gespeichert");
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops the task, and a cancelled AsyncTask skips onPostExecute, so
                    // the player stays on this screen without the error dialog.
                    SaveRequest.this.cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Ergebnis
            boolean hasError = true;

            // Android Http-Client
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance(Quiz.USERAGENT);

            try {

                // Android-ID
                String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

                // Unique-Key zusammenstellen
                String unencryptedKey = Quiz.KEYKEY + deviceId;

                // Hash with SHA-1
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(unencryptedKey.getBytes());
                // The key sent to the key server is the SHA-1 of Quiz.KEYKEY plus the device id,
                // passed through Hex.encodeHex. getBytes uses the platform default charset.
                String encryptedKey = new String(Hex.encodeHex(md.digest()));

                // Key-Request
                HttpPost httpPost = new HttpPost(Quiz.KEYURL);
                httpPost.setHeader("User-Agent", Quiz.USERAGENT);

                List<NameValuePair> nameValuePairsKey = new ArrayList<NameValuePair>(2);

                // The device id is sent under the field name "date" and the hashed key under
                // "location".
                nameValuePairsKey.add(new BasicNameValuePair("date", deviceId));
                nameValuePairsKey.add(new BasicNameValuePair("location", encryptedKey));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairsKey));

                // Request execute
                HttpResponse response = httpClient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();

                // Result check
                if(statusLine.getStatusCode() != HttpStatus.SC_OK){
                    // A non-200 status closes the body stream and throws; the outer catch then
                    // reports failure.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                // URL + Server-Key from Server
                String url = "";
                String serverKey = "";
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // ByteArrayOutputStream.toString decodes the body with the platform default
                // charset.
                String responseString = out.toString();
                try {
                    // The answer must contain url, key and error; a missing field or malformed
                    // JSON counts as an error, and so does error=true from the server, which skips
                    // the save request.
                    JSONObject jsonObject = new JSONObject(responseString);
                    url =  jsonObject.getString("url");
                    serverKey = jsonObject.getString("key");
                    hasError = jsonObject.getBoolean("error");
                } catch (JSONException e1) {
                    Log.e("SAVEREQUEST", e1.getMessage(), e1);
                    hasError = true;
                }

                if (!hasError) {
                    // URL aufbauen
                    String SaveURL = url + "/save";
                    try {
                        // The first client is closed before the second request, and its
                        // replacement is closed in finally.
                        httpClient.close();
                        httpClient = AndroidHttpClient.newInstance(Quiz.USERAGENT);

                        // Save-Request
                        httpPost = new HttpPost(SaveURL);
                        httpPost.setHeader("User-Agent", Quiz.USERAGENT);

                        List<NameValuePair> nameValuePairsSave = new ArrayList<NameValuePair>(5);
                        nameValuePairsSave.add(new BasicNameValuePair("device", deviceId));
                        nameValuePairsSave.add(new BasicNameValuePair("quiz", parentQuizActivity.getQuizId()));
                        nameValuePairsSave.add(new BasicNameValuePair("points", "" + quiz.getResult()));
                        nameValuePairsSave.add(new BasicNameValuePair("name", playerName));
                        // The key returned by the first request is sent back under "sender".
                        nameValuePairsSave.add(new BasicNameValuePair("sender", serverKey));

                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairsSave));
                        // Only the URI is logged; the form body with the player name is not.
                        Log.d("SAVEREQUEST REQUEST", httpPost.getURI().toString());
                        // Request execute
                        response = httpClient.execute(httpPost);
                        statusLine = response.getStatusLine();

                        // Result check
                        if(statusLine.getStatusCode() != HttpStatus.SC_OK){
                            response.getEntity().getContent().close();
                            throw new IOException(statusLine.getReasonPhrase());
                        }
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        response.getEntity().writeTo(bout);
                        bout.close();
                        String resultResponseString = bout.toString();
                        Log.d("SAVEREQUEST Result", resultResponseString);
                        int beginString = resultResponseString.indexOf("(");
                        int endString = resultResponseString.lastIndexOf(")");
                        // The save answer is expected to wrap its JSON in parentheses, as in
                        // cb({"error":false}), and only the text between the first "(" and the
                        // last ")" is parsed. Without parentheses both indexes are -1,
                        // substring(0, -1) throws, and the catch below counts it as an error.
                        String jsonResultResponseString = resultResponseString.substring(beginString + 1, endString);
                        try {
                            JSONObject jsonResultObject = new JSONObject(jsonResultResponseString);
                            hasError = jsonResultObject.getBoolean("error");
                        } catch (JSONException e) {
                            Log.e("SAVEREQUEST", e.getMessage(), e);
                            hasError = true;
                        }
                    } catch (Exception e) {
                        Log.e("SAVEREQUEST", e.getMessage(), e);
                        hasError = true;
                    }
                }
            } catch (Exception e) {
                Log.e("SAVEREQUEST", e.getMessage(), e);
                hasError = true;
            } finally {
                // Closes whichever client is current, unless its connection manager is null.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.close();
                }
            }
            return hasError;
        }

        @Override
        protected void onPostExecute(Boolean hasError) {
            // Runs on the main thread and dismisses the dialog most recently made by onPreExecute.
            progressDialog.dismiss();

            // Hat nach dem speichern ein Fehler auftrreten
            if (hasError) {
                Drawable icon = getResources().getDrawable(android.R.drawable.ic_dialog_alert);
                // SRC_ATOP tints the opaque pixels of the system alert icon black.
                icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                AlertDialog errorMessage = new AlertDialog.Builder(getActivity())
                        .setMessage("Highscore konnte nicht gespeichert werden! M\u00f6chten Sie es erneut versuchen?")
                        .setTitle("Fehler")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK only closes the dialog, leaving the player on this screen to
                                // tap Save again; Cancel goes back to the overview.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                parentQuizActivity.showOverview();
                            }
                        })
                        .setIcon(icon).create();
                // Touches outside the dialog do not close it.
                errorMessage.setCanceledOnTouchOutside(false);
                errorMessage.show();
            } else {
                // Success opens the highscore screen.
                parentQuizActivity.showHighscore();
            }
        }
    }
}
