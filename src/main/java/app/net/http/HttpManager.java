/*
 * Wraps one shared OkHttpClient that sends HttpRequest calls asynchronously and hands the results
 * back to an HttpCallback through a TaskExecutor. execute enqueues the call and turns a
 * cancellation, a failed validateResponse check or a parse exception into an error. Otherwise it
 * parses the body with the callback and passes the result on. deliverError and deliverSuccess run
 * onError or onResponse, followed by onAfter, through the executor. cancelAll and cancelByTag act
 * on the client dispatcher's queued and running calls.
 */
package app.net.http;

import android.app.Activity;
import android.os.Build;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.PathConstants;

import app.net.builder.BodyRequest;
import app.net.builder.GetRequestBuilder;
import app.net.callback.HttpCallback;
import app.net.cookie.CookieJarImpl;
import app.net.cookie.store.PersistentCookieStore;
import app.net.helper.AppUtils;
import app.net.helper.TaskExecutor;
import app.net.helper.UserCancelException;
import app.net.log.LoggerInterceptor;
import app.net.request.HttpRequest;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {

    private static volatile HttpManager instance;
    private OkHttpClient client;
    private TaskExecutor delivery;

    /**
     * With a null client, a new one is built with persistent cookies, a disk cache, logging, a 30
     * s connect timeout and 20 s read and write timeouts; a non-null client is used as given.
     */
    public HttpManager(OkHttpClient client) {
        if (client == null) {
            CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(BaseApp.instance.getApplicationContext()));
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .cache(new Cache(FileUtils.createDirectory(PathConstants.StoragePaths.cacheDir), AppUtils.cacheSize))
                    .addInterceptor(new LoggerInterceptor("HTTP_TAG"))
                    .cookieJar(cookieJar);
            // The setting wefam.server (such as http://127.0.0.1:8080) sends every request to that
            // server; unset, each request keeps its own URL.
            final HttpUrl server = HttpUrl.parse(System.getProperty("wefam.server", ""));
            if (server != null) {
                builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme(server.scheme())
                                .host(server.host()).port(server.port()).build())
                        .build()));
            }
            client = builder.build();
        }

        this.client = client;
        delivery = TaskExecutor.getInstance();
    }

    public static GetRequestBuilder newGetBuilder() {
        return new GetRequestBuilder();
    }

    public static HttpManager getDefault() {
        return getInstance(null);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the client argument
     * matters only on that first call, and later calls return the existing instance whatever they
     * pass.
     */
    public static HttpManager getInstance(OkHttpClient client) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(client);
                }
            }
        }
        return instance;
    }

    public static boolean isActivityGone(HttpRequest httpRequest) {
        Activity activity = httpRequest.getRequest().getActivity();
        if (activity != null) {
            // Activity.isDestroyed exists only from API 17, so older devices test isFinishing
            // alone; a request with no activity counts as still alive.
            return activity.isFinishing() || (Build.VERSION.SDK_INT>=17 && activity.isDestroyed());
        }
        return false;
    }

    public static BodyRequest newPostBuilder() {
        return new BodyRequest();
    }

    public void cancelAll() {
        // Both queued and running calls are cancelled; a cancelled running call still reaches
        // onResponse or onFailure in execute, which reports it as an error.
        for (Call call : this.client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : this.client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * obj must not be null, since equals is called on it; calls whose tag is null never match.
     */
    public void cancelByTag(Object obj) {
        for (Call call : this.client.dispatcher().queuedCalls()) {
            if (obj.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : this.client.dispatcher().runningCalls()) {
            if (obj.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void execute(final HttpRequest httpRequest, final HttpCallback target) {
        // A null target is replaced by the default callback, so every outcome is delivered to some
        // callback.
        final HttpCallback callback = target == null ? HttpCallback.CALLBACK_DEFAULT : target;
        httpRequest.getCall().enqueue(new Callback() {

            public void onFailure(Call call, IOException iOException) {
                deliverError(call, iOException, callback);
            }

            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    // The response is closed before the error is reported because its body will
                    // not be read.
                    response.close();
                    deliverError(call, new UserCancelException(), callback);
                } else if (!callback.validateResponse(response)) {
                    response.close();
                    deliverError(call, new IOException("request failed , reponse's code is : " + response.code()), callback);
                } else {
                    try {
                        Object result = callback.parseNetworkResponse(response);
                        // When the activity is gone, the parsed result is dropped and neither
                        // onResponse nor onAfter runs; the error paths above do not make this
                        // check.
                        if (!isActivityGone(httpRequest)) {
                            deliverSuccess(result, callback);
                        }
                    } catch (Exception e) {
                        // Exceptions thrown by parseNetworkResponse or deliverSuccess are routed
                        // to onError.
                        deliverError(call, e, callback);
                    }
                }
            }
        });
    }

    /**
     * Returns a new executor from the TaskExecutor on each call, not the delivery instance itself.
     */
    public Executor getExecutor() {
        return delivery.newExecutor();
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    /**
     * The callback runs through execute, and onAfter always follows onError.
     */
    public void deliverError(final Call call, final Exception exception, final HttpCallback target) {
        if (target != null) {
            this.delivery.execute(new Runnable() {
                public void run() {
                    target.onError(call, exception);
                    target.onAfter();
                }
            });
        }
    }

    public void deliverSuccess(final Object obj, final HttpCallback target) {
        // A null target makes this a no-op, so no onResponse or onAfter is scheduled.
        if (target != null) {
            this.delivery.execute(new Runnable() {
                public void run() {
                    target.onResponse(obj);
                    target.onAfter();
                }
            });
        }
    }
}
