package de.sytalin.basicapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * A quiz entry's slot in the navigation list. It is never shown: MainActivity starts
 * QuizActivity for it instead.
 */
public class QuizStarterFragment extends Fragment {

    public static QuizStarterFragment newInstance(Parcelable config, String title, String imagePath, String cstdetailheadhtml, String cstdetailfoothtml) {
        QuizStarterFragment fragment = new QuizStarterFragment();

        Bundle args = new Bundle();
        args.putParcelable("config", config);
        args.putString("title", title);

        fragment.setArguments(args);

        return fragment;
    }
}
