/*
 * Holds the settings shared by both builders. The self-referential T lets setters chain and still
 * return the subclass type, so post().url(u).files(f) compiles. In build, subclasses start from
 * newRequestBuilder, which already carries the tag and headers, then add the URL, method and body.
 */
package okhttp.builder;

import java.util.Map;

import okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * url, params, headers and tag shared by the GET and POST builders.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Object tag;
    /**
     * Both maps are kept by reference, so changes made to them before build() still take effect.
     */
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        // This unchecked cast holds only while each subclass passes its own type as T.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public abstract RequestCall build();

    protected Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends rather than replaces, but a Map key occurs once, so each name
                // is added once from here.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
