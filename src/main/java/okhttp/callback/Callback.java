package okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse runs on the request thread; onError, onResponse and inProgress
 * are delivered on the main thread by OkHttpUtils.
 */
public abstract class Callback<T> {

    /**
     * Progress as a fraction from 0 to 1 of total bytes; reported only when the length is known.
     */
    public void inProgress(float progress, long total) {
    }

    /**
     * Any exception thrown here reaches onError.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
