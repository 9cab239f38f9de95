/*
 * Keeps okhttp cookies per host in a map that the constructor reads back from SharedPreferences.
 * add and get look up the host's map, drop expired cookies and call save when something changed.
 * save stores the host's remaining cookies as a JSON array of their Set-Cookie strings, or removes
 * the host's entry once it is empty. add and get are synchronized, so calls from several okhttp
 * threads do not interleave on the map.
 */
package app.net.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host in memory and in SharedPreferences, so they survive a restart. Each
 * host's cookies are saved as a JSON array of Set-Cookie strings; expired cookies are dropped.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "http_cookies";

    private final SharedPreferences prefs;
    /**
     * host -> (name@domain/path -> cookie)
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String host = entry.getKey();
            // Only the host is saved, so each cookie is re-parsed against a url built from it; if
            // the cookie's domain no longer matches that host, parse returns null and the cookie
            // is dropped.
            HttpUrl url = new HttpUrl.Builder().scheme("https").host(host).build();
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            try {
                JSONArray array = new JSONArray(String.valueOf(entry.getValue()));
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = Cookie.parse(url, array.getString(i));
                    // Cookies that expired while the app was closed are not loaded, but the stored
                    // string keeps them until the host is next saved.
                    if (cookie != null && cookie.expiresAt() > now) {
                        hostCookies.put(key(cookie), cookie);
                    }
                }
            } catch (JSONException ignored) {
                // An unreadable entry is dropped; it is rewritten on the next save.
            }
            cookies.put(host, hostCookies);
        }
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        // Cookies are grouped by the host of the url that set them, not by their domain attribute;
        // get uses the same key, so a cookie set by one subdomain is only offered to that exact
        // host.
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        long now = System.currentTimeMillis();
        for (Cookie cookie : newCookies) {
            // A cookie set with a past expiry is the server deleting it.
            if (cookie.expiresAt() <= now) {
                hostCookies.remove(key(cookie));
            } else {
                // A cookie with the same name, domain and path overwrites the old one and keeps
                // its position in the LinkedHashMap.
                hostCookies.put(key(cookie), cookie);
            }
        }
        // Every add rewrites the host's entry, even when nothing changed; apply writes it in the
        // background.
        save(url.host(), hostCookies);
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        boolean removed = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies are pruned while reading; matches then checks domain, path and the
            // secure flag against the request url.
            if (cookie.expiresAt() <= now) {
                it.remove();
                removed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        // Prefs are rewritten only when a cookie was pruned, so an ordinary read does not write.
        if (removed) {
            save(url.host(), hostCookies);
        }
        return result;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        if (hostCookies.isEmpty()) {
            prefs.edit().remove(host).apply();
            return;
        }
        JSONArray array = new JSONArray();
        for (Cookie cookie : hostCookies.values()) {
            array.put(cookie.toString());
        }
        prefs.edit().putString(host, array.toString()).apply();
    }

    /**
     * For example, name sid, domain d and path /api give the key sid@d/api.
     */
    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
