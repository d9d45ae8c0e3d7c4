/*
 * A mutable pairing of an image path with its evaluation result, carried as one event object.
 * Either field can be replaced through its setter after construction.
 */
package com.wellazo.camera.bean;

public class PictureInfoEvent {
    private String imgPath;
    private ImEvalResult result;

    public PictureInfoEvent(String imgPath, ImEvalResult result) {
        this.imgPath = imgPath;
        this.result = result;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setResult(ImEvalResult result) {
        this.result = result;
    }

    public String getImgPath() {
        return imgPath;
    }

    public ImEvalResult getResult() {
        return result;
    }
}
