package com.talsania.cuotiben.beans;

import java.io.Serializable;

/**
 * 用户：built from the login response {token, mail}; the phone number and the login flag are set
 * by the login screen.
 */
public class User implements Serializable {

    private String token;
    private String phoneNum;
    private boolean isLogin;
    private String mail;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
