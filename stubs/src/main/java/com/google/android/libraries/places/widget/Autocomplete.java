package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's Autocomplete: builds the intent for the stand-in
 * AutocompleteActivity and reads the place (or the error status) from its result intent.
 */
public final class Autocomplete {

    static final String EXTRA_MODE = "com.google.android.libraries.places.widget.mode";
    static final String EXTRA_FIELDS = "com.google.android.libraries.places.widget.fields";
    static final String EXTRA_PLACE = "com.google.android.libraries.places.widget.place";
    static final String EXTRA_STATUS = "com.google.android.libraries.places.widget.status";

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final ArrayList<Place.Field> fields;

        /**
         * @param fields the place data to return for the chosen place
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        /**
         * As with the real SDK, Places.initialize must have been called first.
         */
        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first.");
            }
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            intent.putExtra(EXTRA_FIELDS, fields);
            return intent;
        }
    }
}
