/*
 * Maps the reply of the update check: a status code, and a response object that reuses every
 * ApkUpdateMsg field and adds unixTime.
 */
package com.talsania.cuotiben.entity;

import com.talsania.cuotiben.beans.ApkUpdateMsg;

/**
 * 版本更新检测的返回: {"status":int,"response":{"url","detail":[],"must","unixTime","md5"}}.
 * status为0且url不为空时有新版本.
 */
public class Update {

    private int status;
    /**
     * Typed as the subclass, so the parser also fills unixTime.
     */
    private UpdateMsg response;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UpdateMsg getResponse() {
        return response;
    }

    public void setResponse(UpdateMsg response) {
        this.response = response;
    }

    /**
     * The update offer of beans.ApkUpdateMsg, with the time the download is named after.
     */
    public static class UpdateMsg extends ApkUpdateMsg {
        private long unixTime; // 下载的apk以它命名

        public long getUnixTime() {
            return unixTime;
        }

        public void setUnixTime(long unixTime) {
            this.unixTime = unixTime;
        }

        @Override
        public String toString() {
            // Lists every field for logging. It reads the inherited ones through their getters,
            // since ApkUpdateMsg keeps them private.
            return "UpdateMsg{url=" + getUrl() + ", detail=" + getDetail() + ", must=" + isMust()
                    + ", unixTime=" + unixTime + ", md5=" + getMd5() + "}";
        }
    }
}
