package com.ixtazo.twpublishing.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base for the app's fragment activities.
 */
public class TWBaseFragmentActivity extends FragmentActivity {

    /**
     * Runs the standard onCreate; the resource file argument is not used.
     */

    public void onCreate(final Bundle savedInstanceState, final String resourceFile) {
        super.onCreate(savedInstanceState);
    }

}
