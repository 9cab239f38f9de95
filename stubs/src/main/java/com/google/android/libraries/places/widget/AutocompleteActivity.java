package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's autocomplete screen. The typed text is looked up (off the main
 * thread) with the geocoding call maps/api/geocode/json?address=..., sent to the server that the
 * setting wefam.server names, as the app's own requests are, and the matches are listed ("No
 * results" when there are none); the chosen one is returned as a Place with RESULT_OK, a failed
 * lookup as a Status with RESULT_ERROR. Back returns RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final int MAX_RESULTS = 5;
    /** Play Services' CommonStatusCodes.ERROR. */
    private static final int STATUS_ERROR = 13;

    private final List<JSONObject> results = new ArrayList<>();
    private List<Place.Field> fields;
    private ArrayAdapter<String> adapter;
    private TextView none;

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
        // The lookup runs only when the keyboard's search action is pressed, while the real widget
        // fetches predictions as the user types.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(results.get(position)));

        none = new TextView(this);
        none.setText("No results");
        none.setVisibility(View.GONE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(none, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String server = System.getProperty("wefam.server", "https://maps.googleapis.com");
        String url = server + "/maps/api/geocode/json?address=" + Uri.encode(text);
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(get(url));
                String status = answer.optString("status");
                if (status.equals("OK") || status.equals("ZERO_RESULTS")) {
                    runOnUiThread(() -> showResults(answer.optJSONArray("results")));
                } else {
                    runOnUiThread(() -> fail(status));
                }
            } catch (Exception e) {
                runOnUiThread(() -> fail(e.getMessage()));
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void showResults(JSONArray found) {
        results.clear();
        adapter.clear();
        for (int i = 0; found != null && i < found.length() && results.size() < MAX_RESULTS; i++) {
            JSONObject result = found.optJSONObject(i);
            if (result.optJSONObject("geometry") != null) {
                results.add(result);
                adapter.add(nameOf(result) + "\n" + result.optString("formatted_address"));
            }
        }
        none.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void choose(JSONObject result) {
        JSONObject at = result.optJSONObject("geometry").optJSONObject("location");
        // A requested ID field is ignored here and no place ID is returned, whereas the real
        // widget fills in the place ID when ID is among the requested fields.
        Place place = new Place(
                fields.contains(Place.Field.NAME) ? nameOf(result) : null,
                fields.contains(Place.Field.LAT_LNG) ? new LatLng(at.optDouble("lat"), at.optDouble("lng")) : null,
                fields.contains(Place.Field.ADDRESS) ? result.optString("formatted_address") : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(STATUS_ERROR, message)));
        finish();
    }

    /**
     * The name of the result's first address component (its street).
     */
    private static String nameOf(JSONObject result) {
        JSONArray components = result.optJSONArray("address_components");
        return components == null || components.length() == 0 ? result.optString("formatted_address")
                : components.optJSONObject(0).optString("long_name");
    }
}
