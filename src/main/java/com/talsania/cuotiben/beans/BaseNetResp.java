package com.talsania.cuotiben.beans;

import com.alibaba.fastjson.JSON;

/**
 * 接口返回：{"status":int,"msg":String,"response":object|array}. object is not in the JSON; the
 * JsonUtils builders fill it from response. A new one stands at -2 (request error) with an empty
 * message until a status arrives.
 */
public class BaseNetResp<T> {

    private int status = -2;
    private String msg = "";
    private JSON response;
    private T object;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg != null ? msg : "";
    }

    public JSON getResponse() {
        return response;
    }

    public void setResponse(JSON response) {
        this.response = response;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
