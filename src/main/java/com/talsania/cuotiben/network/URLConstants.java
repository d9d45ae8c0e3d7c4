/*
 * Maps each numeric API id to a server path. The static block fills AbBaseAPI.urlMap when the
 * class is first loaded, and APIHelper later joins HOST with the mapped path. Because HOST is a
 * mutable static, changing it redirects every URL built afterwards, both here and in Urls.
 */
package com.talsania.cuotiben.network;

import okhttp.AbBaseAPI;

/**
 * 接口地址：HOST + path of each api id. HOST is a setting, read whenever a request is built.
 */
public class URLConstants {

    /** 服务器地址 */
    public static String HOST = "http://127.0.0.1:8080";

    /** API ID */
    public static final int API_GET_VERIFY_CODE = 101; // 获取验证码
    /**
     * Each id in this list is paired with one PATH constant in the static block below. For
     * example, 203 goes to the upload path and 901 to the version path.
     */
    public static final int API_LOGIN = 102; // 登录
    public static final int API_UPDATE_EMAIL = 103; // 修改邮箱
    public static final int API_GET_MESSAGES = 106; // 消息中心
    public static final int API_GET_MESSAGES_COUNT = 107; // 未读消息数量
    public static final int API_GET_BOOK_LIST = 202; // 错题册列表
    public static final int API_UPLOAD_PICTURE = 203; // 上传图片
    public static final int API_CREATE_BOOK = 204; // 创建错题册
    public static final int API_SEND_BOOK = 205; // 发送错题册到邮箱
    public static final int API_FEEDBACK = 301; // 意见反馈
    public static final int API_CHECK_APK_VERSION = 901; // 检查更新

    /** PATH */
    public static final String PATH_USER_CODE = "/api/user/code";
    public static final String PATH_USER_LOGIN = "/api/user/login";
    public static final String PATH_USER_MAIL = "/api/user/mail";
    public static final String PATH_USER_MESSAGES = "/api/user/messages";
    public static final String PATH_USER_MESSAGES_COUNT = "/api/user/messages/count";
    public static final String PATH_BOOK_LIST = "/api/book/list";
    public static final String PATH_BOOK_UPLOAD = "/api/book/upload";
    public static final String PATH_BOOK_CREATE = "/api/book/create";
    public static final String PATH_BOOK_SEND = "/api/book/send";
    public static final String PATH_FEEDBACK = "/api/feedback";
    /**
     * Also used by Urls.getCheckUpdate, which joins it to HOST directly.
     */
    public static final String PATH_APP_VERSION = "/api/app/version";
    /**
     * Not put in urlMap. getBookHTMLUrl adds it to HOST together with query parameters.
     */
    public static final String PATH_BOOK_HTML = "/book";

    static {
        // Runs once on class load. An id left out here has no entry in urlMap for APIHelper to
        // find.
        AbBaseAPI.urlMap.put(API_GET_VERIFY_CODE, PATH_USER_CODE);
        AbBaseAPI.urlMap.put(API_LOGIN, PATH_USER_LOGIN);
        AbBaseAPI.urlMap.put(API_UPDATE_EMAIL, PATH_USER_MAIL);
        AbBaseAPI.urlMap.put(API_GET_MESSAGES, PATH_USER_MESSAGES);
        AbBaseAPI.urlMap.put(API_GET_MESSAGES_COUNT, PATH_USER_MESSAGES_COUNT);
        AbBaseAPI.urlMap.put(API_GET_BOOK_LIST, PATH_BOOK_LIST);
        AbBaseAPI.urlMap.put(API_UPLOAD_PICTURE, PATH_BOOK_UPLOAD);
        AbBaseAPI.urlMap.put(API_CREATE_BOOK, PATH_BOOK_CREATE);
        AbBaseAPI.urlMap.put(API_SEND_BOOK, PATH_BOOK_SEND);
        AbBaseAPI.urlMap.put(API_FEEDBACK, PATH_FEEDBACK);
        AbBaseAPI.urlMap.put(API_CHECK_APK_VERSION, PATH_APP_VERSION);
    }

    /**
     * 错题册页面
     */
    public static String getBookHTMLUrl(long bookId, String token) {
        // Example: bookId 7 and token abc give HOST followed by /book?bookId=7&token=abc. The
        // token is appended exactly as passed.
        return HOST + PATH_BOOK_HTML + "?bookId=" + bookId + "&token=" + token;
    }
}
