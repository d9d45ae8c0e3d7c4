/*
 * Read-only record of one entry: with getters and no setters, only the JSON parser fills its
 * fields, and this class offers no way to change them afterwards.
 */
package com.talsania.cuotiben.entity;

/**
 * 错题本记录的一项 (findBook返回的response数组, 用Gson解析).
 * timeMsg和statusMsg是服务器给出的显示文字; showMore时可查看详情, modifyEmail时可修改邮箱.
 */
public class WrongTopic {

    private int bookId;
    private int status;
    private String timeMsg;
    private String statusMsg;
    private boolean showMore;
    private boolean modifyEmail;

    public int getBookId() {
        return bookId;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeMsg() {
        return timeMsg;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public boolean isModifyEmail() {
        return modifyEmail;
    }
}
