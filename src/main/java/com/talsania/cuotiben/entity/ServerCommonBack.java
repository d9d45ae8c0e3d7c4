package com.talsania.cuotiben.entity;

/**
 * 服务器的通用返回: {"status":int,"msg":String}
 */
public class ServerCommonBack {

    private int status;
    private String msg;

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
        this.msg = msg;
    }
}
