package com.talsania.cuotiben.entity;

import java.util.List;

/**
 * 版本更新检测的返回: {"status":int,"response":{"url","detail":[],"must","unixTime","md5"}}.
 * status为0且url不为空时有新版本.
 */
public class Update {

    private int status;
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

    public static class UpdateMsg {
        private String url;
        private List<String> detail;
        private boolean must; // 是否强制更新
        private long unixTime; // 下载的apk以它命名
        private String md5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<String> getDetail() {
            return detail;
        }

        public void setDetail(List<String> detail) {
            this.detail = detail;
        }

        public boolean isMust() {
            return must;
        }

        public void setMust(boolean must) {
            this.must = must;
        }

        public long getUnixTime() {
            return unixTime;
        }

        public void setUnixTime(long unixTime) {
            this.unixTime = unixTime;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public String toString() {
            return "UpdateMsg{url=" + url + ", detail=" + detail + ", must=" + must
                    + ", unixTime=" + unixTime + ", md5=" + md5 + "}";
        }
    }
}
