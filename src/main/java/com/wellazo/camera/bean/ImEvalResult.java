/*
 * Plain holder for the image evaluation values filled in by ImEvalIFAsyncTask.
 */
package com.wellazo.camera.bean;

public class ImEvalResult {

    public int imageQuality;
    public int serverOcrTime;
    public int imgWidth;
    public int imgHeight;
    public int compressValue;
    public float scaleRate;

}
