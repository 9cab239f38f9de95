/*
 * Reverse-geocodes one coordinate into a short address string and reports it through a
 * ResultReceiver. The caller puts a LatLng and a ResultReceiver into the intent. onHandleIntent,
 * run by IntentService on its worker thread, asks Geocoder for at most one match in the default
 * locale and joins the match's feature name, locality and admin area. It then sends either the
 * address with PathConstants.LocationConstants.requestCode or a failure message with
 * PathConstants.LocationConstants.flag. Both outcomes put the text under the same resultDataKey in
 * the bundle.
 */
package com.torbevio.wefam.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.PathConstants;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    private LatLng location;
    private String address;
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * receiver must already hold the value read from the intent; onHandleIntent assigns it before
     * any send.
     */
    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(PathConstants.LocationConstants.resultDataKey, message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing location extra makes the latitude read below throw NullPointerException, which
        // this method does not catch.
        location = intent.getParcelableExtra(PathConstants.LocationConstants.locationDataExtra);
        receiver = intent.getParcelableExtra(PathConstants.LocationConstants.receiverAction);

        address = "";
        int resultCode;
        String message;

        Geocoder coder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> list = coder.getFromLocation(location.latitude, location.longitude, 1);
            if (list != null && list.size() > 0) {
                // This local Address shadows the LatLng field of the same name for the rest of the
                // block.
                Address location = list.get(0);
                String address1 = location.getFeatureName(); // 门牌号
                String address2 = location.getLocality(); // 地区
                String address3 = location.getAdminArea(); // 省份
                // Joins the parts that are present of feature name, locality and admin area, e.g.
                // "12, Locality, Area".
                StringBuilder parts = new StringBuilder();
                for (String part : new String[]{address1, address2, address3}) {
                    if (!TextUtils.isEmpty(part)) {
                        parts.append(parts.length() > 0 ? ", " : "").append(part);
                    }
                }
                address = parts.toString();
                // A match whose three parts are all empty is handled the same way as no match.
                if (TextUtils.isEmpty(address)) {
                    resultCode = PathConstants.LocationConstants.flag;
                    message = getString(R.string.msg_get_location_address_failed);
                } else {
                    resultCode = PathConstants.LocationConstants.requestCode;
                    message = address;
                }
            } else {
                resultCode = PathConstants.LocationConstants.flag;
                message = getString(R.string.msg_get_location_address_failed);
            }
            sendResult(resultCode, message);
        } catch (IOException e) {
            e.printStackTrace();
            sendResult(PathConstants.LocationConstants.flag, getString(R.string.msg_get_location_address_failed));
        }
    }
}
