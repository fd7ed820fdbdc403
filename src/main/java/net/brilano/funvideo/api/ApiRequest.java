/*
 * Builds and runs one HTTP call with OkHttp. Method, URL, headers, body and callbacks are set
 * fluently; execute then runs request callbacks on the client's dispatcher executor, builds the
 * OkHttp request and enqueues it. OkHttp calls back onResponse or onFailure on its own thread.
 * That path reads the body bytes, runs the response callbacks for successful statuses, retries
 * network errors up to maxRetries, and delivers the result to the CompletionListener. Delivery
 * happens on the constructing thread's Looper, or inline when there is none. The canceled flag,
 * guarded by the object lock, is checked before each enqueue, retry and delivery.
 */
package net.brilano.funvideo.api;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.ProcessUtils;
import net.brilano.funvideo.analytics.ResponseValidator;

public class ApiRequest implements com.squareup.okhttp.Callback {

    /**
     * True unless the build is a release build; this gates all ApiLogX logging.
     */
    public static final boolean debug = !ProcessUtils.isReleaseBuild();

    public interface CompletionListener {
        public void onComplete(ApiRequest request, ApiResponse response);
    }

    /**
     * Built lazily by getDefaultClient; each request uses its own clone of it via getClient.
     */
    private static OkHttpClient sharedClient;
    /**
     * Headers are kept twice: in requestBuilder for sending and in headersBuilder so that
     * getHeader can read them back.
     */
    private Request.Builder requestBuilder = new Request.Builder();
    private Headers.Builder headersBuilder = new Headers.Builder();
    private String url;
    private String method;
    private Object body;
    private boolean canceled;
    /**
     * Rebuilt on each addHeader and null until the first one, so getHeader before any header
     * throws NullPointerException.
     */
    private Headers headers;
    private List<Callback> requestCallbacks = new ArrayList<Callback>();
    protected List<Callback> responseCallbacks = new ArrayList<>();
    private CompletionListener callback;
    private ApiResponse response;
    private Request request;
    private OkHttpClient client;
    private Call call;
    private ExecutorService executor;
    /**
     * Bound to the Looper of the constructing thread; null when that thread has none.
     */
    protected Handler handler;
    /**
     * Counts network-error retries and is never reset. With maxRetries left at 0, no retry ever
     * happens.
     */
    private int retryCount;
    private int maxRetries;
    private Runnable deliverRunnable;

    public ApiRequest() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
        // A single Runnable instance lets cancel remove a delivery that was already posted but has
        // not run yet.
        deliverRunnable = new Runnable() {
            @Override
            public void run() {
                deliverResult();
            }
        };
        // set default method
        get();
    }

    public ApiRequest get() {
        method = "GET";
        return this;
    }

    public ApiRequest post() {
        method = "POST";
        return this;
    }

    public ApiRequest delete() {
        method = "DELETE";
        return this;
    }

    public ApiRequest patch() {
        method = "PATCH";
        return this;
    }

    public ApiRequest setUrl(String url) {
        this.url = url;
        requestBuilder.url(url);
        return this;
    }

    public ApiRequest setBody(Object body) {
        this.body = body;
        return this;
    }

    public ApiRequest addHeader(String key, String value) {
        // set replaces any earlier value of the same name in both builders, so repeated calls keep
        // only the last value.
        headers = headersBuilder.set(key, value).build();
        requestBuilder.header(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Unchecked cast; asking for the wrong type fails with ClassCastException at the caller.
     */
    public <T> T getBody() {
        return (T) body;
    }

    public String getMethod() {
        return method;
    }

    public boolean isGet() {
        return TextUtils.equals(method, "GET");
    }

    public boolean isDelete() {
        return TextUtils.equals(method, "DELETE");
    }

    /**
     * Logs every outgoing request in debug mode.
     */
    protected void addLoggingInterceptor() {
        // As a network interceptor it logs the request as sent, including headers OkHttp adds
        // itself. One is added on every setClient call.
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                if (debug) Log.v("ApiLogX", "request:" + request.method() + " " + request.httpUrl().toString() + "\n" + request.headers().toString());

                return chain.proceed(request);
            }
        });
    }

    public ApiRequest addResponseCallback(Callback callback) {
        responseCallbacks.add(callback);
        return this;
    }

    public ApiRequest addRequestCallback(Callback callback) {
        requestCallbacks.add(callback);
        return this;
    }

    public String getHeader(String name) {
        // OkHttp's Headers.get matches names case-insensitively and returns the last value, or
        // null if absent.
        return headers.get(name);
    }

    protected OkHttpClient getClient() {
        if (client == null) {
            // The first call clones the shared default client, and setClient attaches the logging
            // interceptor to the clone.
            setClient(getDefaultClient().clone());
        }
        return client;
    }

    /**
     * This shares the object lock with the enqueue step in execute, with reissue and with
     * deliverResult. Once canceled, no new call starts and no result is delivered; a pending post
     * is removed as well.
     */
    public synchronized void cancel() {
        try {
            if (!canceled) {
                if (debug) Log.v("ApiLogX", "cancel called: " + getMethod() + ":" + url);
                canceled = true;
                if (call != null) {
                    call.cancel();
                    call = null;
                }
                if (handler != null) {
                    handler.removeCallbacks(deliverRunnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    /**
     * Each call adds another logging interceptor to the given client.
     */
    public ApiRequest setClient(OkHttpClient client) {
        this.client = client;
        addLoggingInterceptor();
        return this;
    }

    /**
     * The steps run in this order on the dispatcher's executor: onBeforeSend, then request
     * callbacks such as encryption and signing, then body attachment and build. Headers and body
     * that callbacks add only reach the request because the build comes after them.
     */
    public void execute() {
        if (executor == null) {
            executor = getClient().getDispatcher().getExecutorService();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforeSend();

                    runRequestCallbacks();

                    // attach the body for methods that carry one
                    if (hasBody()) {
                        // The body must be byte[] or null by now; anything else throws
                        // ClassCastException, which handleException reports as UNKNOWN_ERROR.
                        byte[] bodyBytes = (byte[]) body;
                        if (bodyBytes == null) {
                            bodyBytes = new byte[0];
                        }
                        // The media type comes from a Content-Type header added before execute or
                        // by a request callback.
                        String contentType = getHeader("Content-Type");
                        requestBuilder.method(method, RequestBody.create(MediaType.parse(contentType), bodyBytes));
                    } else {
                        // GET, DELETE and other methods without a body are sent with a null
                        // request body.
                        requestBuilder.method(method, null);
                    }

                    request = requestBuilder.build();
                    // is canceled before connection start?
                    synchronized (ApiRequest.this) {
                        if (!canceled) {
                            call = getClient().newCall(request);

                            call.enqueue(ApiRequest.this);
                        }
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
    }

    protected void onBeforeSend() {
        // to be implemented by subclass
    }

    protected void onResponseReceived(ApiResponse response) {
        // override for custom callback use
    }

    private boolean hasBody() {
        // Only these four method names get a request body.
        return method.equals("POST") || method.equals("PUT") || method.equals("SEARCH") || method.equals("PATCH");
    }

    /**
     * The retry resends the same built request, so request callbacks are not run again and the
     * original X-Nonce and Authorization headers go out unchanged.
     */
    private synchronized void reissue() {
        if (!canceled) {
            request = request.newBuilder().build();

            call = getClient().newCall(request);

            call.enqueue(this);
        }
    }

    /**
     * Failures before the call is sent end as UNKNOWN_ERROR and then take the same finish-or-retry
     * path as network failures.
     */
    private void handleException(Exception e) {
        e.printStackTrace();
        response = new ApiResponse(null, ApiError.UNKNOWN_ERROR);
        if (debug) Log.v("ApiLogX", "Unknown error.");
        finishOrRetry();
    }

    @Override
    public void onFailure(Request failedRequest, IOException e) {
        e.printStackTrace();
        response = new ApiResponse(null, classifyException(e));
        if (debug) Log.v("ApiLogX", "onFailure:");
        finishOrRetry();
    }

    @Override
    public void onResponse(Response rawResponse) {
        int code = rawResponse.code();
        ApiError status = new ApiError(code, rawResponse.message());
        response = new ApiResponse(rawResponse, status);
        if (debug) Log.v("ApiLogX", "response code:" + code + " message:" + rawResponse.message() + " method:" + method + " url:" + url + " headers:" + rawResponse.headers().toString());
        // read body bytes
        if (code == 200) {
            try {
                byte[] bodyBytes = rawResponse.body().bytes();
                response.setBody(bodyBytes);
            } catch (IOException e) {
                e.printStackTrace();
                response = new ApiResponse(rawResponse, classifyException(e));
            } catch (Exception e) {
                e.printStackTrace();
                response = new ApiResponse(rawResponse, ApiError.UNKNOWN_ERROR);
            }
        } else {
            try {
                rawResponse.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Response callbacks run only when the status is valid. If one throws, the response
            // becomes RESPONSE_ERROR. In non-release builds a ResponseDataException is rethrown on
            // the OkHttp thread, so finishOrRetry is not reached.
            notifyResponseCallbacksIfSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            response = new ApiResponse(rawResponse, ApiError.RESPONSE_ERROR);

            if (e instanceof ResponseValidator.ResponseDataException && !ProcessUtils.isReleaseBuild()) {
                throw new RuntimeException(e);
            }
        }

        finishOrRetry();
    }

    /**
     * For example, with maxRetries 2 the first two network failures reissue the call and the third
     * is delivered, so at most three attempts are made.
     */
    private void finishOrRetry() {
        if (isCanceled()) {
            if (debug) Log.v("ApiLogX", "onResult: canceled! " + getMethod() + ":" + url);
        } else {
            // not canceled
            if (response.isNetworkError() && tryRetry()) {
                // retry, do nothing
            } else {
                // not to be retry, deliver result
                scheduleDelivery();
            }
        }
    }

    /**
     * The counter is incremented before the check, so the check allows exactly maxRetries reissues
     * over the request's lifetime.
     */
    private boolean tryRetry() {
        boolean retryAdded = false;
        retryCount++;
        if (retryCount <= maxRetries) {
            if (debug) Log.v("ApiLogX", "Retry, Net work error: " + retryCount);
            reissue();
            retryAdded = true;
        }
        return retryAdded;
    }

    /**
     * Without a handler the listener runs on the OkHttp or executor thread that finished the call.
     */
    private void scheduleDelivery() {
        if (handler == null) {
            // no Looper, deliver on same thread as worker.
            deliverResult();
        } else {
            handler.post(deliverRunnable);
        }
    }

    /**
     * The canceled flag is checked again because cancel may come after the post. An exception from
     * onResponseReceived is only printed, and the listener is still called.
     */
    private synchronized void deliverResult() {
        if (isCanceled()) {
            if (debug) Log.v("ApiLogX", "canceled! " + getMethod() + ":" + url);
        } else {
            try {
                onResponseReceived(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback != null) {
                if (debug) Log.v("ApiLogX", "callback! " + getMethod() + ":" + url);
                callback.onComplete(ApiRequest.this, response);
            }
        }
    }

    private void runRequestCallbacks() {
        // Request callbacks always receive a null response.
        notifyRequestCallbacks(ApiRequest.this, null);
    }

    // response =null for request callbacks
    protected void notifyRequestCallbacks(ApiRequest request, ApiResponse response) {
        for (Callback callback: requestCallbacks) {
            callback.handle(request, response);
        }
    }

    private void notifyResponseCallbacksIfSuccessful() {
        if (response.isValid()) {
            notifyResponseCallbacks(ApiRequest.this, response);
        }
    }

    protected void notifyResponseCallbacks(ApiRequest request, ApiResponse response) {
        for (Callback callback: responseCallbacks) {
            callback.handle(request, response);
        }
    }

    /**
     * Not synchronized: two threads calling this first at the same time can each build a client.
     */
    public static OkHttpClient getDefaultClient() {
        if (sharedClient == null) {
            sharedClient = buildClient();
        }
        return sharedClient;
    }

    /**
     * Any IOException that is neither a DNS nor a timeout failure maps to NETWORK_ERROR.
     */
    private static ApiError classifyException(IOException e) {
        ApiError status = ApiError.NETWORK_ERROR;
        if (e instanceof UnknownHostException) {
            // 1. internet disconnected
            // 2. no such host
            status = ApiError.UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            status = ApiError.TIMEOUT;
        }
        return status;
    }

    public ApiRequest setCallback(CompletionListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sets a 15 s connect timeout, a 20 s read timeout and follows redirects. It uses a
     * 10,000,000-byte response cache in apiCache under the external Downloads files dir, or the
     * internal files dir when external storage is unavailable.
     */
    public static OkHttpClient buildClient() {
        OkHttpClient client = new OkHttpClient();

        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(20000, TimeUnit.MILLISECONDS);
        client.setFollowRedirects(true);

        // cache
        FunVideoApplication context = FunVideoApplication.getApp();
        File baseDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File dir = new File(baseDir, "apiCache");
        // This creates the base directory that holds apiCache.
        dir.getParentFile().mkdirs();
        Cache responseCache = new Cache(dir, 10 * 1000 * 1000); // 10Mo
        client.setCache(responseCache);

        return client;
    }

    public ApiRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }
}
