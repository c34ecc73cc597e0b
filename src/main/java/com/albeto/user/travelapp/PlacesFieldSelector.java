package com.albeto.user.travelapp;

import com.google.android.libraries.places.api.model.Place;

import java.util.Arrays;
import java.util.List;

/**
 * The place fields the autocomplete screens ask for. The screens read the name, the address and
 * the coordinates of the chosen place, so every field is asked for.
 */
public class PlacesFieldSelector {

    public List<Place.Field> getAllFields() {
        return Arrays.asList(Place.Field.values());
    }
}
