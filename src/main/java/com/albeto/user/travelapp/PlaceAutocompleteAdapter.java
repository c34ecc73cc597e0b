/*
 * Declares PlaceAutocompleteAdapter, a public class with no fields or methods.
 */
package com.albeto.user.travelapp;

public class PlaceAutocompleteAdapter {
}
