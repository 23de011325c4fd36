package de.sytalin.basicapp.fragments;

import android.app.Fragment;
import android.os.Parcelable;

/**
 * A quiz entry's slot in the navigation list. It is never shown: MainActivity starts
 * QuizActivity for it instead.
 */
public class QuizStarterFragment extends Fragment {

    public static QuizStarterFragment newInstance(Parcelable config, String title, String imagePath, String cstdetailheadhtml, String cstdetailfoothtml) {
        return new QuizStarterFragment();
    }
}
