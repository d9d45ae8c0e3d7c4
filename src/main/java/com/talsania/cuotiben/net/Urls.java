package com.talsania.cuotiben.net;

import com.talsania.cuotiben.network.URLConstants;

/**
 * 旧版接口地址, on the same server and paths as URLConstants. The fields take URLConstants.HOST
 * when this class is first used.
 */
public class Urls {

    public static String sendSMS = URLConstants.HOST + URLConstants.PATH_USER_CODE;

    public static String checkVerfityCode = URLConstants.HOST + URLConstants.PATH_USER_LOGIN;

    public static String updateMail = URLConstants.HOST + URLConstants.PATH_USER_MAIL;

    public static String findBook = URLConstants.HOST + URLConstants.PATH_BOOK_LIST;

    public static String getCheckUpdate() {
        return URLConstants.HOST + URLConstants.PATH_APP_VERSION;
    }

    public static String getBookReview(int bookId, String token) {
        return URLConstants.getBookHTMLUrl(bookId, token);
    }
}
