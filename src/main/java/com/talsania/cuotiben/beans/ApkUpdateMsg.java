/*
 * Plain data holder for an update offer: download url, md5 string, change notes as a list of
 * strings, and the forced flag. Update.UpdateMsg extends it with unixTime.
 */
package com.talsania.cuotiben.beans;

import java.util.List;

/**
 * 版本更新：an empty url means no update; must is a forced update.
 */
public class ApkUpdateMsg {

    private String url;
    private String md5;
    private List<String> detail;
    private boolean must;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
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
}
