package app.net.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Where CookieJarImpl keeps cookies.
 */
public interface CookieStore {

    /**
     * Stores the cookies a response from url set, replacing ones with the same name, domain and
     * path.
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * The unexpired cookies to send with a request to url.
     */
    List<Cookie> get(HttpUrl url);
}
