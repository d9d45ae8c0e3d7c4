/*
 * Implements response parsing for Callback by reading the whole body as a string and binding it
 * with fastjson to the class given at construction; subclasses supply onError and onResponse.
 */
package okhttp.callback;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Response;

/**
 * json包装类
 */
public abstract class JsonCallback<T> extends Callback<T> {

    private Class<T> mClazz;

    public JsonCallback(Class<T> mClazz) {
        this.mClazz = mClazz;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String json = response.body().string();
        return JSON.parseObject(json, mClazz);
    }

    @Override
    public abstract void onError(Call call, Exception e);

    @Override
    public abstract void onResponse(T response);
}
