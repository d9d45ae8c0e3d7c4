/*
 * Keeps one lazily created OkHttpClient and one main-looper Handler behind a synchronized
 * singleton. The static get() and post() only create builders, and their RequestCall later calls
 * execute here. execute queues the call; on OkHttp's background thread it chooses between success
 * and error, then posts the matching Callback method to the main thread through mDelivery.
 * cancelTag and cancelAll act on the dispatcher of this same client.
 */
package okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp.builder.GetBuilder;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口：get()/post() give a builder; build().execute(callback) sends the request
 * asynchronously and delivers the callback on the main thread. A failure, a non-2xx answer or an
 * exception in parseNetworkResponse reaches onError.
 */
public class OkHttpUtils {

    private static OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; FileCallBack also
     * calls this from the request thread.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public void execute(Request request, final Callback callback) {
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers codes 200 to 299. For example, a 404 becomes an
                    // IOException "request failed, response code is : 404", and
                    // parseNetworkResponse is never called for it.
                    if (!response.isSuccessful()) {
                        sendFailResultCallback(call, new IOException("request failed, response code is : " + response.code()), callback);
                        return;
                    }
                    Object o = callback.parseNetworkResponse(response);
                    sendSuccessResultCallback(o, callback);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, callback);
                } finally {
                    // The response is closed on every path, right after parsing. Callbacks must
                    // therefore read the body inside parseNetworkResponse; by the time onResponse
                    // runs on the main thread, the body is already closed.
                    response.close();
                }
            }
        });
    }

    public void sendFailResultCallback(final Call call, final Exception e, final Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Object object, final Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
            }
        });
    }

    /**
     * Cancels the queued and running requests built with this tag.
     */
    public void cancelTag(Object tag) {
        // Queued and running calls are checked separately. tag must be non-null, because equals is
        // called on it.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancelled calls report through onFailure, so their callbacks receive onError.
     */
    public void cancelAll() {
        mOkHttpClient.dispatcher().cancelAll();
    }
}
