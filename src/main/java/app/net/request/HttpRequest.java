package app.net.request;

import app.net.callback.HttpCallback;
import app.net.http.HttpManager;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One call made from a builder: optional per-call timeouts, then execute. The okhttp call is
 * created on first use, so the timeouts must be set before execute.
 */
public abstract class HttpRequest {

    private final app.net.builder.HttpRequest request;
    private long connTimeout;
    private long readTimeout;
    private long writeTimeout;
    private Call call;

    protected HttpRequest(app.net.builder.HttpRequest request) {
        this.request = request;
    }

    /**
     * Connect timeout in milliseconds for this call only.
     */
    public HttpRequest connTimeout(long millis) {
        connTimeout = millis;
        return this;
    }

    /**
     * Read timeout in milliseconds for this call only.
     */
    public HttpRequest readTimeout(long millis) {
        readTimeout = millis;
        return this;
    }

    /**
     * Write timeout in milliseconds for this call only.
     */
    public HttpRequest writeTimeout(long millis) {
        writeTimeout = millis;
        return this;
    }

    /**
     * Runs the call asynchronously; the callback is invoked on the main thread.
     */
    public void execute(HttpCallback callback) {
        HttpManager.getDefault().execute(this, callback);
    }

    /**
     * The okhttp call, created on first use. Timeouts that were set override the shared
     * client's.
     */
    public Call getCall() {
        if (call == null) {
            OkHttpClient client = HttpManager.getDefault().getClient();
            if (connTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (connTimeout > 0) {
                    builder.connectTimeout(connTimeout, TimeUnit.MILLISECONDS);
                }
                if (readTimeout > 0) {
                    builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
                }
                if (writeTimeout > 0) {
                    builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
                }
                client = builder.build();
            }
            call = client.newCall(request.createRequest());
        }
        return call;
    }

    public app.net.builder.HttpRequest getRequest() {
        return request;
    }

    /**
     * Cancels the call if it has been started.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
