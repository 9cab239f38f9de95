package app.net.builder;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.net.helper.Preconditions;
import app.net.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Root of the request builders: holds the url, the parameters and the tag. What the parameters
 * become (query or body) is up to the subclass.
 */
public abstract class HttpRequest {

    protected String url;
    protected Object tag;
    /**
     * Insertion order is kept; adding a key again replaces its value.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * The tag is an Activity, an androidx Fragment or a Context. It becomes the okhttp request
     * tag, so HttpManager.cancelByTag(tag) cancels the call.
     */
    public HttpRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The activity that owns this request: the tag if it is an Activity, the host of a Fragment
     * tag, otherwise null.
     */
    public Activity getActivity() {
        if (tag instanceof Activity) {
            return (Activity) tag;
        }
        if (tag instanceof Fragment) {
            return ((Fragment) tag).getActivity();
        }
        return null;
    }

    /**
     * Checks the url and returns the call object; the okhttp call itself is made on execute.
     */
    public RequestCall build() {
        if (TextUtils.isEmpty(url)) {
            Preconditions.formatAndThrow("url can not be empty (tag: %s)", tag);
        }
        if (HttpUrl.parse(url) == null) {
            Preconditions.formatAndThrow("invalid url: %s", url);
        }
        return new RequestCall(this);
    }

    /**
     * Builds the okhttp request from the current url, params and tag.
     */
    public abstract Request createRequest();
}
