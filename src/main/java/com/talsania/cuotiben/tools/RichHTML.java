/*
 * Turns HTML into a Spanned, fetching each img source over HTTP with OkHttpUtils. One shared
 * instance acts as both the image getter and the tag handler. getDrawable hands Html a placeholder
 * at once, and the asynchronous callback later swaps in the downloaded bitmap, or the logo again
 * if the download fails.
 */
package com.talsania.cuotiben.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.MyApplication;
import okhttp.OkHttpUtils;
import okhttp.callback.BitmapCallback;

import okhttp3.Call;

import org.xml.sax.XMLReader;

/**
 * 类描述：解析HTML内容，支持img的URL图片
 */
public class RichHTML implements Html.ImageGetter, Html.TagHandler {

    private RichHTML(){

    }

    /**
     * The holder class is initialised only when getInstance first touches it, and JVM class
     * initialisation creates the single instance exactly once.
     */
    private static class SingletonHolder {
        private static final RichHTML mInstance = new RichHTML();
    }

    public static RichHTML getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * Returns before the download finishes. Both callbacks add level 1 with the range 1 to 1 and
     * select it, so whichever callback fires decides the final picture.
     */
    @Override
    public Drawable getDrawable(String source) {

        /**default drawable**/
        final LevelListDrawable ret = new LevelListDrawable();

        // The logo (level 0) shows at its own size until the callbacks add level 1 and select it;
        // the text is laid out with these bounds, so level 1 is drawn in the same box.
        Drawable logo = MyApplication.getApplication().getResources().getDrawable(R.mipmap.logo);
        ret.addLevel(0, 0, logo);
        ret.setBounds(0, 0, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());

        OkHttpUtils
                .get()
                .url(source)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            ret.addLevel(1, 1, MyApplication.getApplication().getDrawable(R.mipmap.logo));
                        } else {
                            ret.addLevel(1, 1, MyApplication.getApplication().getResources().getDrawable(R.mipmap.logo));
                        }
                        ret.setLevel(1);

                    }

                    @Override
                    public void onResponse(Bitmap response) {

                        ret.addLevel(1, 1, new BitmapDrawable(response));
                        ret.setLevel(1);

                    }
                });

        return ret;

    }

    /**
     * Does nothing, so tags that Html does not recognise are dropped and only their text is kept.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    }

    /**
     * Passing this for both roles routes every img tag in source to getDrawable.
     */
    public Spanned fromHtml(String source) {
        return Html.fromHtml(source, this, this);
    }

}
