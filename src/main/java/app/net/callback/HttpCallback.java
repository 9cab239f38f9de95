package app.net.callback;

import app.net.helper.DebugLog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result handler for HttpManager.execute. parseNetworkResponse runs on the okhttp thread;
 * onResponse, onError and onAfter run on the main thread.
 */
public abstract class HttpCallback<T> {

    /**
     * Used when a call is executed without a callback: the body is discarded and failures are
     * only logged.
     */
    public static final HttpCallback CALLBACK_DEFAULT = new HttpCallback<Object>() {
        @Override
        public Object parseNetworkResponse(Response response) {
            response.close();
            return null;
        }

        @Override
        public void onError(Call call, Exception e) {
            DebugLog.logError("request failed: " + call.request().url() + ", " + e);
        }

        @Override
        public void onResponse(Object response) {
            DebugLog.logInfo("OkHttp", "request done, result ignored");
        }
    };

    /**
     * A response that fails this check goes to onError without being parsed.
     */
    public boolean validateResponse(Response response) {
        return response.isSuccessful();
    }

    /**
     * Turns the response into the result; an exception thrown here goes to onError.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Called after onResponse or onError; does nothing unless overridden.
     */
    public void onAfter() {
    }
}
