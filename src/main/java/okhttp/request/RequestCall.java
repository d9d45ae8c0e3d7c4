/*
 * Holds one built Request. Each execute sends a new call for it through the shared OkHttpUtils
 * client, so callbacks arrive on the main thread.
 */
package okhttp.request;

import okhttp.OkHttpUtils;
import okhttp.callback.Callback;

import okhttp3.Request;

/**
 * A built request, sent by execute.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(request, callback);
    }
}
