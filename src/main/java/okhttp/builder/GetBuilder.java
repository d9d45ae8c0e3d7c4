package okhttp.builder;

import java.util.Map;

import okhttp.request.RequestCall;

import okhttp3.HttpUrl;

/**
 * GET: the params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException at build time when url is not a well-formed
        // http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(newRequestBuilder().url(urlBuilder.build()).get().build());
    }
}
