/*
 * Collects key/value parameters on a shared singleton and sends them with the next analytics event
 * through MobclickAgent. addParam returns the helper, so calls chain into sendEvent. sendEvent
 * uses the parameterised call when parameters were collected and the plain call otherwise, then
 * clears them for the next event.
 */
package com.torbevio.wefam.ui.util;

import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventHelper {

    private static volatile EventHelper instance;

    private HashMap<String, Object> params;

    private EventHelper() {
        int capacity = 5;
        this.params = new HashMap<>(capacity);
    }

    public static EventHelper getInstance() {
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper();
                }
            }
        }
        return instance;
    }

    public EventHelper addParam(String key, Object value) {
        // Empty keys and null values are dropped silently, and a repeated key overwrites the
        // earlier value.
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public void sendEvent(String event) {
        if (!params.isEmpty()) {
            MobclickAgent.onEventObject(BaseApp.instance, event, params);
        } else {
            MobclickAgent.onEvent(BaseApp.instance, event);
        }
        params.clear();
    }

}
