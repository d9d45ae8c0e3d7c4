/*
 * Turns AbBaseAPI responses into BaseNetResp objects with typed payloads and user-facing messages.
 * Each build method takes the same path: parse the body as a raw BaseNetResp, convert its untyped
 * response field to the target type with setObject, or fall back to an empty BaseNetResp carrying
 * the transport error or exception text. Every path ends in checkRespStatusAndResetMsg, which
 * first lets checkError reclassify some -2 statuses as -3, then replaces msg with a string
 * resource chosen by status. Those strings come from the application context, so these methods
 * need the application to exist.
 */
package com.talsania.cuotiben.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.beans.ApkUpdateMsg;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.BookImage;
import com.talsania.cuotiben.beans.UploadPhotoMsg;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.beans.UserMessage;
import com.obbelix.utils.StringUtils;

import java.util.List;

import okhttp.AbBaseAPI;

/** 
 * @ClassName: JsonUtils
 * @Description: json parse
 */
public class JsonUtils {
    /**
     * Never returns null: an empty body yields a fresh BaseNetResp whose msg is the transport
     * error message when there is one, and any parse exception yields one whose msg is the
     * exception message.
     */
    public static BaseNetResp buildBaseNetResp(AbBaseAPI.Response response) {
        BaseNetResp netResp;
        try {
            if (StringUtils.isNotEmpty(response.body)) {
                netResp = JSONObject.parseObject(response.body, BaseNetResp.class);
            } else {
                netResp = new BaseNetResp();
                if (response.error != null) {
                    netResp.setMsg(response.error.getMessage());
                }
            }
        } catch (Exception e) {
            netResp = new BaseNetResp();
            netResp.setMsg(e.getMessage());
        }

        checkRespStatusAndResetMsg(netResp);
        return netResp;
    }

    // 个人信息
    public static BaseNetResp<User> buildUserResp(AbBaseAPI.Response response) {
        BaseNetResp<User> netResp;
        try {
            if (StringUtils.isNotEmpty(response.body)) {
                // Parsed with the raw class, so the payload is still untyped JSON; it is converted
                // to User separately and stored with setObject, leaving the object unset when
                // there is no payload.
                netResp = JSONObject.parseObject(response.body, BaseNetResp.class);
                if (netResp.getResponse() != null) {
                    netResp.setObject(JSONObject.toJavaObject(netResp.getResponse(), User.class));
                }
            } else {
                netResp = new BaseNetResp();
                if (response.error != null) {
                    netResp.setMsg(response.error.getMessage());
                }
            }
        } catch (Exception e) {
            netResp = new BaseNetResp();
            netResp.setMsg(e.getMessage());
        }

        checkRespStatusAndResetMsg(netResp);
        return netResp;
    }

    // 消息中心
    public static BaseNetResp<List<UserMessage>> buildMessagesResp(AbBaseAPI.Response response) {
        BaseNetResp<List<UserMessage>> netResp;
        try {
            if (StringUtils.isNotEmpty(response.body)) {
                netResp = JSONObject.parseObject(response.body, BaseNetResp.class);
                // The list is built only when a payload exists and its JSON text is non-empty;
                // otherwise the object stays unset and callers see no list.
                if (netResp.getResponse() != null
                        && netResp.getResponse().toJSONString().length() != 0) {
                    // Round-trips the payload through JSON text so fastjson can build typed
                    // elements; a payload that is not an array throws and falls to the catch
                    // below.
                    netResp.setObject(JSONArray.parseArray(netResp.getResponse().toJSONString(),
                            UserMessage.class));
                }
            } else {
                netResp = new BaseNetResp();
                if (response.error != null) {
                    netResp.setMsg(response.error.getMessage());
                }
            }

        } catch (Exception e) {
            netResp = new BaseNetResp();
            netResp.setMsg(e.getMessage());
        }

        checkRespStatusAndResetMsg(netResp);
        return netResp;
    }

    public static BaseNetResp<List<Book>> buildBookList(final AbBaseAPI.Response response) {
        BaseNetResp<List<Book>> netResp;
        try {
            if (StringUtils.isNotEmpty(response.body)) {
                netResp = JSONObject.parseObject(response.body, BaseNetResp.class);
                if (netResp.getResponse() != null
                        && netResp.getResponse().toJSONString().length() != 0) {
                    // Same conversion as the message list, building Book objects through their
                    // setters.
                    netResp.setObject(JSONArray.parseArray(netResp.getResponse().toJSONString(),
                            Book.class));
                }
            } else {
                netResp = new BaseNetResp();
                if (response.error != null) {
                    netResp.setMsg(response.error.getMessage());
                }
            }
        } catch (Exception e) {
            netResp = new BaseNetResp();
            netResp.setMsg(e.getMessage());
        }

        checkRespStatusAndResetMsg(netResp);

        return netResp;
    }

    public static BaseNetResp<ApkUpdateMsg> buildAPKUpdateMsgResp(AbBaseAPI.Response response) {
        BaseNetResp<ApkUpdateMsg> netResp;
        try {
            if (StringUtils.isNotEmpty(response.body)) {
                netResp = JSONObject.parseObject(response.body, BaseNetResp.class);
                if (netResp.getResponse() != null
                        && netResp.getResponse().toJSONString().length() != 0) {
                    // The payload object is mapped directly to ApkUpdateMsg without a text
                    // round-trip.
                    netResp.setObject(JSONObject.toJavaObject(netResp.getResponse(), ApkUpdateMsg.class));
                }
            } else {
                netResp = new BaseNetResp();
                if (response.error != null) {
                    netResp.setMsg(response.error.getMessage());
                }
            }
        } catch (Exception e) {
            netResp = new BaseNetResp();
            netResp.setMsg(e.getMessage());
        }

        checkRespStatusAndResetMsg(netResp);

        return netResp;
    }

    /**
     * Throws on malformed JSON; the caller in MyApplication.handleMsg catches this.
     */
    public static UserMessage buildUserMsgCentreData(String msgJSON) {
        return JSONObject.parseObject(msgJSON, UserMessage.class);
    }

    /**
     * No checks here: the response and its payload must be non-null, or this throws.
     */
    public static List<BookImage> buildPhotoMsg(UploadPhotoMsg response) {
        String jsonArr = response.getResponse().toJSONString();
        return JSONObject.parseArray(jsonArr, BookImage.class);
    }

    // 网络问题处理：请求错误(-2)时，无法连接的情况改为网络错误(-3)
    public static void checkError(BaseNetResp netResp) {
        // Only status -2 is examined; its msg must be non-null at this point, or contains throws.
        if (netResp.getStatus() == -2) {
            if (netResp.getMsg().contains("Unable to resolve host")) {
                netResp.setStatus(-3);
            } else if (netResp.getMsg().contains(Exception.class.getSimpleName())) {
                netResp.setStatus(-3);
            }
        }
    }

    // 消息状态码处理
    public static void checkRespStatusAndResetMsg(BaseNetResp netResp) {
        checkError(netResp);
        // Each known status code maps to one string resource, replacing whatever text the server
        // sent; 3001 and 3002 share the email-error text.
        switch (netResp.getStatus()) {
            case -1:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_server_error));
                break;
            case 1000:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_token_error));
                break;
            case 1001:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_phone_error));
                break;
            case 1003:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_verify_more));
                break;
            case 1005:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_verify_failure));
                break;
            case 2001:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_verify_error));
                break;
            case 2002:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_verify_reset));
                break;
            case 3003:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_email_nochanged));
                break;
            case 3001:
            case 3002:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_email_error));
                break;
            // Success (0), 1002 and the request error -2 keep their message unchanged, so -2 shows
            // the server's or exception's own text.
            case 0:
            case 1002:
            case -2:
                break;
            // -3 and every unlisted code, including any new code from the server, show the generic
            // network-error text.
            case -3:
            default:
                netResp.setMsg(MyApplication.getContext().getString(
                        R.string.toast_network_error));
        }
    }

    // 未读信息数量
    public static int buildMessagesCount(final AbBaseAPI.Response response) {
        // Returns 0 for a non-zero status, a missing count key (getIntValue defaults to 0) or any
        // exception, since the catch swallows errors silently.
        int msgCount = 0;
        try {
            BaseNetResp netResp = buildBaseNetResp(response);
            if (netResp.getStatus() == 0) {
                final JSONObject obj = JSONObject.parseObject(netResp.getResponse().toJSONString());
                msgCount = obj.getIntValue("count");
            }
        } catch (Exception e) {
        }
        return msgCount;
    }

}
