/*
 * Base for HTTP clients in which request, upload and cancel name an endpoint by an integer api id
 * and download takes a path, all left abstract for subclasses built on Callback and
 * PostFormBuilder. A static map from id to string is shared by every subclass. Response pairs an
 * id with either a body or an error, and formatUrlWithParams fills '#' placeholders in a URL.
 */
package okhttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import okhttp.builder.PostFormBuilder;
import okhttp.callback.Callback;

public abstract class AbBaseAPI {

    public static final String PARAMS_SEPARATOR = "#";
    /**
     * Static and mutable, so entries put by one subclass are seen by all of them.
     */
    public static Map<Integer, String> urlMap = new HashMap<>();

    public static class Response {
        public int api;
        public String body;
        public Exception error;

        public Response(int api, String body) {
            this.api = api;
            this.body = body;
            this.error = null;
        }

        public Response(int api, Exception error) {
            this.api = api;
            this.body = null;
            this.error = error;
        }
    }

    public enum METHOD {
        GET,
        POST
    }

    /**
     * Each param replaces the next "#" from left to right. Example: "/user/#/item/#" with (5, 7)
     * gives "/user/5/item/7". Params beyond the last "#" have no effect. "$" and "\" in the param
     * text are kept as they are.
     */
    protected String formatUrlWithParams(String url, Object... params) {
        String formateUrl = url;
        for (Object s : params) {
            // replaceFirst reads the separator as a regex, where '#' matches itself;
            // quoteReplacement keeps the value literal.
            formateUrl = formateUrl.replaceFirst(PARAMS_SEPARATOR, Matcher.quoteReplacement(String.valueOf(s)));
        }
        return formateUrl;
    }

    protected abstract void request(METHOD method, int api, Object[] urlParams, Map<String, String> headerParams,
                           Map<String, String> bodyParams, Callback callback);
    protected abstract void upload(int api, Object[] urlParams, Map<String, String> headerParams,
                           Map<String, String> bodyParams, List<PostFormBuilder.FileInput> files, Callback callback);
    protected abstract void download(String path, Object[] urlParams, Map<String, String> headerParams,
                           Map<String, String> bodyParams, Callback callback);

    protected abstract void cancel(METHOD method, int api, Object[] urlParams, Map<String, String> headerParams);
    protected abstract void cancelAll();
}
