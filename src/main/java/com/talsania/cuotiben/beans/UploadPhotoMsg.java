package com.talsania.cuotiben.beans;

import com.talsania.cuotiben.common.JsonUtils;

import java.util.List;

/**
 * 上传图片返回：the per-file list is read from response.
 */
public class UploadPhotoMsg extends BaseNetResp<List<BookImage>> {

    @Override
    public List<BookImage> getObject() {
        return getResponse() != null ? JsonUtils.buildPhotoMsg(this) : null;
    }
}
