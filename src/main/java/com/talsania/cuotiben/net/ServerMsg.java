/*
 * Shows the user text for a bare status code: it wraps the code in an empty BaseNetResp, lets
 * JsonUtils set the message, then toasts it centred.
 */
package com.talsania.cuotiben.net;

import com.obbelix.utils.ToastUtils;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.common.JsonUtils;

/**
 * 按服务器返回的状态码提示用户, 提示文字与新版相同 (JsonUtils.checkRespStatusAndResetMsg).
 */
public class ServerMsg {

    public static void showStatusMsg(int status) {
        BaseNetResp resp = new BaseNetResp();
        resp.setStatus(status);
        JsonUtils.checkRespStatusAndResetMsg(resp);
        ToastUtils.showCenter(resp.getMsg());
    }
}
