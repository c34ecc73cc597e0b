/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): Maven Central serves no build
 * of it, and its builds are AndroidX only.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
