/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): Maven Central serves no build
 * of it, and its builds are AndroidX only.
 * Holds the result code the search screen answers with when it fails.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;

public final class AutocompleteActivity {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private AutocompleteActivity() {
    }
}
