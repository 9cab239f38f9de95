/*
 * Wraps each call and logs it under the tag given at construction. It first logs the request's
 * method, url, headers and text body, then lets the chain proceed. After that it logs the status,
 * message, url, headers and up to 64 KiB of a text response body. Bodies that are not text are
 * shown only by their content type, so file uploads and downloads are not copied into the log.
 */
package app.net.log;

import app.net.helper.DebugLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and its response through DebugLog. Only text bodies are logged, and the
 * response body is peeked, so the callback still reads all of it.
 */
public class LoggerInterceptor implements Interceptor {

    /**
     * At most this many bytes of a response body are logged.
     */
    private static final long MAX_BODY_LOG = 64 * 1024;

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        // If proceed throws an IOException, it propagates with no response logged; the request has
        // already been logged by then.
        Response response = chain.proceed(request);
        logResponse(response);
        return response;
    }

    private void logRequest(Request request) {
        StringBuilder sb = new StringBuilder("--> ")
                .append(request.method()).append(' ').append(request.url()).append('\n')
                .append(request.headers());
        RequestBody body = request.body();
        if (body != null) {
            if (isText(body.contentType())) {
                Buffer buffer = new Buffer();
                try {
                    // The whole request body is copied into memory, with no size limit, unlike the
                    // response.
                    body.writeTo(buffer);
                    sb.append(buffer.readUtf8());
                } catch (IOException e) {
                    sb.append("(body not readable: ").append(e).append(')');
                }
            } else {
                sb.append("(").append(body.contentType()).append(" body)");
            }
        }
        DebugLog.logInfo(tag, sb.toString());
    }

    private void logResponse(Response response) throws IOException {
        StringBuilder sb = new StringBuilder("<-- ")
                .append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append('\n')
                .append(response.headers());
        ResponseBody body = response.body();
        if (body != null) {
            if (isText(body.contentType())) {
                // peekBody copies at most MAX_BODY_LOG bytes into a separate body and leaves the
                // real one unread for the callback; a longer body is cut off at that size in the
                // log.
                sb.append(response.peekBody(MAX_BODY_LOG).string());
            } else {
                sb.append("(").append(body.contentType()).append(" body)");
            }
        }
        DebugLog.logInfo(tag, sb.toString());
    }

    /**
     * True for text, JSON, XML and url-encoded form bodies.
     */
    private static boolean isText(MediaType type) {
        // A body without a content type is treated as binary.
        if (type == null) {
            return false;
        }
        if ("text".equals(type.type())) {
            return true;
        }
        String subtype = type.subtype();
        // multipart/form-data is not text, so multipart uploads from BodyRequestBuilder log only
        // their type, while application/json, url-encoded forms and image/svg+xml (its subtype
        // contains xml) are logged in full.
        return subtype.contains("json") || subtype.contains("xml") || subtype.equals("x-www-form-urlencoded");
    }
}
