/*
 * Holds the string keys for stored user data: login state, token, email, service, mobile number
 * and a camera tip flag.
 */
package com.talsania.cuotiben.storages;

/**
 * 类描述：用户信息存储key
 */

public class ConstansPS {

    // 用户以及的状态
    public static final String USER_ISLOGIN = "islogin";

    // token
    public static final String USER_TOKEN = "token";


    // 用户email
    public static final String USER_EMAIL = "email";


    public static final String SERVICE = "service";

    public static final String USER_MOBILE = "mobile";

    public static final String CAMERA_SHOW_TIP = "isShowTipOnlyone";
}
