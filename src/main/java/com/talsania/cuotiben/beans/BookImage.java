package com.talsania.cuotiben.beans;

import java.io.Serializable;

/**
 * 图片：id and url of an uploaded picture; error is the per-file code of a failed upload (1..7).
 */
public class BookImage implements Serializable {

    private long id;
    private String url;
    private int error;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }
}
