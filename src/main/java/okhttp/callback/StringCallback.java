/*
 * Reads the whole body into memory as a String on the request thread, for onResponse.
 */
package okhttp.callback;

import okhttp3.Response;

/**
 * 返回字符串
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
