package com.talsania.cuotiben.beans;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 上传图片返回：the per-file list is read from response on first use.
 */
public class UploadPhotoMsg extends BaseNetResp<List<BookImage>> {

    @Override
    public List<BookImage> getObject() {
        if (super.getObject() == null && getResponse() != null) {
            setObject(JSONObject.parseArray(getResponse().toJSONString(), BookImage.class));
        }
        return super.getObject();
    }
}
