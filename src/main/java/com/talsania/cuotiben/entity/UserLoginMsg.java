/*
 * Maps the login reply, parsing its inner object straight into a User whose token and mail come
 * from it.
 */
package com.talsania.cuotiben.entity;

import com.talsania.cuotiben.beans.User;

/**
 * 验证码登录的返回: {"status":int,"response":{"token":String,"mail":String}}
 */
public class UserLoginMsg {

    private int status;
    private User response;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getResponse() {
        return response;
    }

    public void setResponse(User response) {
        this.response = response;
    }
}
