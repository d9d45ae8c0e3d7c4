package com.talsania.cuotiben.entity;

import com.talsania.cuotiben.beans.BaseNetResp;

/**
 * 服务器的通用返回: {"status":int,"msg":String}, the envelope of beans.BaseNetResp.
 */
public class ServerCommonBack extends BaseNetResp<Object> {
}
