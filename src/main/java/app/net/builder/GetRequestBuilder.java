/*
 * Adds the params to a copy of the url as query parameters, keeping any query already there, and
 * makes a GET.
 */
package app.net.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request; the params are appended to the url's query.
 */
public class GetRequestBuilder extends HttpRequestBuilder {

    @Override
    protected Request createRequest(Request.Builder builder, HttpUrl httpUrl) {
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // okhttp encodes the value, and a key already in the url is added again rather than
            // replaced.
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
