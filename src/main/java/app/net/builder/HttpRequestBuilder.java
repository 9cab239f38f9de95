package app.net.builder;

import app.net.helper.AppUtils;

import com.torbevio.wefam.ui.bean.User;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Adds what every app request carries: the tag and, while a user is logged in, the same
 * User-Agent, API-TOKEN and API-USERID headers CommonWebActivity sends. Those headers go to the
 * app's own servers only, not to an outside service such as Google's geocoding.
 */
public abstract class HttpRequestBuilder extends RequestBuilder {

    @Override
    public Request createRequest() {
        Request.Builder builder = new Request.Builder().tag(tag);
        HttpUrl httpUrl = HttpUrl.get(url);
        if (!User.getUser().isEmpty() && httpUrl.host().endsWith(".example")) {
            builder.header("User-Agent", AppUtils.getUserAgent());
            builder.header("API-TOKEN", AppUtils.getUserToken());
            builder.header("API-USERID", AppUtils.getUserMobile());
        }
        return createRequest(builder, httpUrl);
    }

    /**
     * Sets the url and method on a builder that already has the tag and headers.
     */
    protected abstract Request createRequest(Request.Builder builder, HttpUrl httpUrl);
}
