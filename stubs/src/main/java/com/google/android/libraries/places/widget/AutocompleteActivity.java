package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's autocomplete screen. The typed text is looked up with Android's
 * Geocoder (off the main thread) and the matches are listed; the chosen one is returned as a
 * Place with RESULT_OK, a failed lookup as a Status with RESULT_ERROR. Back returns
 * RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final int MAX_RESULTS = 5;
    /** Play Services' CommonStatusCodes.ERROR. */
    private static final int STATUS_ERROR = 13;

    private final List<Address> results = new ArrayList<>();
    private List<Place.Field> fields;
    private ArrayAdapter<String> adapter;
    private String query;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra(Autocomplete.EXTRA_MODE) == AutocompleteActivityMode.OVERLAY) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        fields = (List<Place.Field>) getIntent().getSerializableExtra(Autocomplete.EXTRA_FIELDS);

        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(results.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        query = text;
        Geocoder geocoder = new Geocoder(this);
        new Thread(() -> {
            try {
                List<Address> found = geocoder.getFromLocationName(text, MAX_RESULTS);
                runOnUiThread(() -> showResults(found));
            } catch (IOException e) {
                runOnUiThread(() -> fail(e.getMessage()));
            }
        }).start();
    }

    private void showResults(List<Address> found) {
        results.clear();
        adapter.clear();
        if (found == null) {
            return;
        }
        for (Address address : found) {
            if (address.hasLatitude() && address.hasLongitude()) {
                results.add(address);
                adapter.add(nameOf(address) + "\n" + textOf(address));
            }
        }
    }

    private void choose(Address address) {
        Place place = new Place(
                fields.contains(Place.Field.NAME) ? nameOf(address) : null,
                fields.contains(Place.Field.LAT_LNG) ? new LatLng(address.getLatitude(), address.getLongitude()) : null,
                fields.contains(Place.Field.ADDRESS) ? textOf(address) : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(STATUS_ERROR, message)));
        finish();
    }

    /**
     * The feature name, or the searched text when the geocoder gives none.
     */
    private String nameOf(Address address) {
        return TextUtils.isEmpty(address.getFeatureName()) ? query : address.getFeatureName();
    }

    /**
     * The address lines joined with ", ".
     */
    private String textOf(Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }
}
