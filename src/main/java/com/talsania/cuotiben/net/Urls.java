package com.talsania.cuotiben.net;

import com.talsania.cuotiben.network.URLConstants;

/**
 * 旧版接口地址, on the same server and paths as URLConstants. Each is built from URLConstants.HOST
 * when it is used.
 */
public class Urls {

    public static String sendSMS() {
        return URLConstants.HOST + URLConstants.PATH_USER_CODE;
    }

    public static String checkVerfityCode() {
        return URLConstants.HOST + URLConstants.PATH_USER_LOGIN;
    }

    public static String updateMail() {
        return URLConstants.HOST + URLConstants.PATH_USER_MAIL;
    }

    public static String findBook() {
        return URLConstants.HOST + URLConstants.PATH_BOOK_LIST;
    }

    public static String getCheckUpdate() {
        return URLConstants.HOST + URLConstants.PATH_APP_VERSION;
    }

    public static String getBookReview(int bookId, String token) {
        return URLConstants.getBookHTMLUrl(bookId, token);
    }
}
