/*
 * Singleton network client over the okhttp wrapper. Public methods name an API id and its form
 * fields, and the private helpers turn that id into HOST plus the mapped path, merge in the common
 * fields and hand the request to OkHttpUtils. JSON calls go through post, which brackets each
 * request with UMeng start and end events and wraps the string result in a Response for
 * NetworkCallBack. Uploads and the APK download take library callbacks directly, so they skip the
 * UMeng timing. Every request is tagged with its URL, which is what cancel relies on.
 */
package com.talsania.cuotiben.network;

import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.umeng.UMengManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;
import okhttp.OkHttpUtils;
import okhttp.builder.PostFormBuilder;
import okhttp.callback.Callback;
import okhttp.callback.FileCallBack;
import okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.EBean;

/**
 * 接口请求：every call is a POST of its params plus version, device and, when logged in, token.
 * The answer reaches the NetworkCallBack (which may be null) on the main thread as
 * Response(api, body) or Response(api, error).
 */
@EBean(scope = EBean.Scope.Singleton)
public class APIHelper extends AbBaseAPI {

    /**
     * Receiver for post results: onSuccess gets the raw body string and onFailure the wrapped
     * exception, both tagged with the API id.
     */
    public interface NetworkCallBack {
        void onSuccess(AbBaseAPI.Response response);

        void onFailure(AbBaseAPI.Response response);
    }

    /** 获取验证码 phoneNo */
    public void getVerifyCode(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_GET_VERIFY_CODE, params, callBack);
    }

    /** 登录 phoneNo, captcha */
    public void login(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_LOGIN, params, callBack);
    }

    /** 修改邮箱 mail */
    public void updateEmail(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_UPDATE_EMAIL, params, callBack);
    }

    /** 消息 offset, limit / messageId / messageId, action */
    public void getMessages(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_GET_MESSAGES, params, callBack);
    }

    /** 未读消息数量 */
    public void getMessagesCount(NetworkCallBack callBack) {
        // No caller parameters, so the body holds only version, device and, when logged in, token.
        post(URLConstants.API_GET_MESSAGES_COUNT, null, callBack);
    }

    /** 错题册列表 offset, limit */
    public void getBookList(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_GET_BOOK_LIST, params, callBack);
    }

    /** 创建错题册 ids */
    public void createBook(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_CREATE_BOOK, params, callBack);
    }

    /** 发送错题册到邮箱 bookId */
    public void sendBook(Map<String, String> params, NetworkCallBack callBack) {
        post(URLConstants.API_SEND_BOOK, params, callBack);
    }

    /** 检查更新 */
    public void checkApkVersion(NetworkCallBack callBack) {
        post(URLConstants.API_CHECK_APK_VERSION, null, callBack);
    }

    /** 上传一张图片 */
    public void uploadPicture(PostFormBuilder.FileInput fileInput, Callback callback) {
        // Only the common fields are sent with the file, and the callback is the caller's own, so
        // no NetworkCallBack or UMeng event is involved.
        upload(URLConstants.API_UPLOAD_PICTURE, null, null, buildParams(null),
                Collections.singletonList(fileInput), callback);
    }

    /** 意见反馈 content + image0..image2 */
    public void feedback(Map<String, String> params, List<PostFormBuilder.FileInput> files, Callback callback) {
        // files must not be null, since upload iterates it before anything is sent.
        upload(URLConstants.API_FEEDBACK, null, null, buildParams(params), files, callback);
    }

    /** 下载apk */
    public void downloadApk(String url, FileCallBack callback) {
        // url is a complete address: download does not prepend HOST or look up urlMap.
        download(url, null, null, null, callback);
    }

    private void post(final int api, Map<String, String> params, final NetworkCallBack callBack) {
        // The id as a string is the key that ties the UMeng start event to its error or success
        // end.
        final String apiId = String.valueOf(api);
        UMengManager.INSTANCE.onApiStart(apiId);
        request(METHOD.POST, api, null, null, buildParams(params), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                UMengManager.INSTANCE.onApiErrorEnd(apiId);
                if (callBack != null) {
                    // the message names the exception, which JsonUtils.checkError reads as a
                    // network error
                    callBack.onFailure(new Response(api, new IOException(e)));
                }
            }

            @Override
            public void onResponse(String body) {
                UMengManager.INSTANCE.onApiSuccessEnd(apiId);
                if (callBack != null) {
                    callBack.onSuccess(new Response(api, body));
                }
            }
        });
    }

    /**
     * The TreeMap keeps keys sorted, and version, device and token are put after the caller's
     * values, so they override same-named caller keys. Example: login with phoneNo and captcha
     * while logged in gives captcha, device, phoneNo, token, version in that order.
     */
    private Map<String, String> buildParams(Map<String, String> params) {
        Map<String, String> body = new TreeMap<>();
        if (params != null) {
            body.putAll(params);
        }
        body.put("version", Constants.API_VERSION);
        body.put("device", Constants.API_DEVICE);
        // Without a login the token key is left out entirely rather than sent empty.
        if (UserCentreManager.isLogin()) {
            body.put("token", UserCentreManager.getToken());
        }
        return body;
    }

    /**
     * Example: API_LOGIN (102) maps to /api/user/login, so the URL is HOST followed by that path.
     * Null urlParams are passed on as an empty array.
     */
    private String buildUrl(int api, Object[] urlParams) {
        // reading HOST loads URLConstants, which fills urlMap
        String host = URLConstants.HOST;
        return host + formatUrlWithParams(urlMap.get(api), urlParams != null ? urlParams : new Object[0]);
    }

    @Override
    protected void request(METHOD method, int api, Object[] urlParams, Map<String, String> headerParams,
                           Map<String, String> bodyParams, Callback callback) {
        String url = buildUrl(api, urlParams);
        if (method == METHOD.GET) {
            // Tagging with the URL lets cancel find the call again by rebuilding the same URL.
            OkHttpUtils.get().url(url).tag(url).headers(headerParams).params(bodyParams).build().execute(callback);
        } else {
            OkHttpUtils.post().url(url).tag(url).headers(headerParams).params(bodyParams).build().execute(callback);
        }
    }

    @Override
    protected void upload(int api, Object[] urlParams, Map<String, String> headerParams,
                          Map<String, String> bodyParams, List<PostFormBuilder.FileInput> files, Callback callback) {
        // Every file is checked before any request is built. The first missing one fails the
        // callback with a FileNotFoundException naming its path, and nothing is uploaded.
        for (PostFormBuilder.FileInput fileInput : files) {
            if (!fileInput.file.exists()) {
                OkHttpUtils.getInstance().sendFailResultCallback(null,
                        new FileNotFoundException(fileInput.file.getPath()), callback);
                return;
            }
        }
        String url = buildUrl(api, urlParams);
        OkHttpUtils.post().url(url).tag(url).headers(headerParams).params(bodyParams).files(files).build()
                .execute(callback);
    }

    @Override
    protected void download(String path, Object[] urlParams, Map<String, String> headerParams,
                            Map<String, String> bodyParams, Callback callback) {
        String url = formatUrlWithParams(path, urlParams != null ? urlParams : new Object[0]);
        OkHttpUtils.get().url(url).tag(url).headers(headerParams).params(bodyParams).build().execute(callback);
    }

    @Override
    protected void cancel(METHOD method, int api, Object[] urlParams, Map<String, String> headerParams) {
        // Only the API id and urlParams affect the tag, so this cancels every pending call to that
        // URL whatever its method or headers.
        OkHttpUtils.getInstance().cancelTag(buildUrl(api, urlParams));
    }

    @Override
    protected void cancelAll() {
        OkHttpUtils.getInstance().cancelAll();
    }
}
