/*
 * Wraps Umeng analytics and push behind an enum singleton. init stores the context and push agent
 * that later calls depend on, so it must run first. Timed events pair onEventStart with onEventEnd
 * through the static eventMap. The start stores the elapsed-realtime clock, and optionally a map,
 * under keys derived from the event id. The end removes both, reports the duration in milliseconds
 * as the event value and merges the stored map. The AnalyticsListener callbacks build event ids as
 * prefix plus id and go through these methods.
 */
package com.umeng;

import android.content.Context;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.obbelix.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟相关接口集锦
 */
public enum UMengManager implements AnalyticsListener {

    INSTANCE;

    /**
     * Map key and values attached to dialog end events to record which button closed the dialog.
     */
    private static final String DIALOG_CLICK = "Click";
    private static final String DIALOG_LEFT = "L";
    private static final String DIALOG_RIGHT = "R";

    /**
     * Map key and values attached to API end events to mark success, failure or error.
     */
    private static final String API_RESULT = "Result";
    private static final String API_SUCCESS = "S";
    private static final String API_FAILURE = "F";
    private static final String API_ERROR = "E";

    private static final String UPLOAD_COUNT = "Count";

    private static final String HEADER_RIGHT_BTN = "Header_R_Btn_";

    private static final String DIALOG = "Dialog_";
    private static final String API = "API_";
    private static final String UPLOAD = "Upload_";
    private static final String TIME = "_time";
    private static final String MAP = "_map";

    /**
     * onEventStart时将事件开始时间和Map暂存在这个容器中，onEventEnd时取出再上传。
     */
    private static Map<String, Object> eventMap = new HashMap<>();

    private Context mContext;

    private PushAgent mPushAgent;
    /**
     * Null until the push registration callback delivers a token.
     */
    private String mDeviceToken;

    /**
     * 初始化。
     */
    public void init(Context context, UmengMessageHandler handler) {
        this.mContext = context;

        MobclickAgent.setDebugMode(false);// 发布时设为false
        MobclickAgent.enableEncrypt(false);// 不加密统计日志
        MobclickAgent.setCatchUncaughtExceptions(true);// 开启错误统计

        mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String deviceToken) {
                // Cached so that getDeviceToken can return it later.
                UMengManager.this.mDeviceToken = deviceToken;
                UmengRegistrar.getRegistrationId(mContext);
            }
        });
        mPushAgent.setMessageHandler(handler);
    }

    /**
     * Needs init first, because mPushAgent is set only there.
     */
    public void onAppStart(){
        mPushAgent.onAppStart();
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Page tracking: a page is opened here and closed by onPause with the same pageStr.
     */
    public void onResume(Context context, String pageStr) {
        LogUtils.d("UMENG>>>" + pageStr + " onPageStart");
        MobclickAgent.onPageStart(pageStr);
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context, String pageStr) {
        LogUtils.d("UMENG>>>" + pageStr + " onPageEnd");
        MobclickAgent.onPageEnd(pageStr);
        MobclickAgent.onPause(context);
    }

    /**
     * onEventStart。
     */
    public void onEventStart(String event) {
        LogUtils.d("UMENG>>>" + event + " onEventStart");

        onEventStart(event, null);
    }

    /**
     * onEventStart。
     */
    public void onEventStart(String event, Map<String, String> extMap) {
        LogUtils.d("UMENG>>>" + event + " onEventStart");

        // A second start for the same event before its end overwrites the earlier time, so the
        // duration counts from the latest start.
        eventMap.put(event + TIME, SystemClock.elapsedRealtime());// 记录事件自己的触发时间
        // A null map leaves any map stored by an earlier start for this event in place.
        if (null != extMap) {
            eventMap.put(event + MAP, extMap);
        }
    }

    /**
     * onEventEnd。
     */
    public void onEventEnd(String event, Map<String, String> extMap) {
        LogUtils.d("UMENG>>>" + event + " onEventEnd");

        // Stays 0 when no start was recorded, as for header button clicks or a second end for the
        // same start.
        int time = 0;
        if (eventMap.containsKey(event + TIME)) {
            // Removing the entries means each start is consumed by exactly one end.
            Long eventStartTime = (Long) eventMap.remove(event + TIME);
            // Example: a start at 5000 and an end at 6250 report 1250. The int cast keeps
            // durations only up to about 24 days.
            time = (int) (SystemClock.elapsedRealtime() - eventStartTime);// 根据事件开始时间计算得出事件持续时间
        }

        if (eventMap.containsKey(event + MAP)) {
            if (null == extMap) {// extMap为空时新建一个
                extMap = new HashMap<>();
            }
            // putAll lets values stored at start replace end-time values that share the same key.
            extMap.putAll((Map<? extends String, ? extends String>) eventMap
                    .remove(event + MAP));
        }

        // extMap can still be null here when neither the start nor the end supplied a map.
        onEventValue(event, extMap, time);
    }

    /**
     * onEventValue。
     */
    public void onEventValue(String event) {
        onEventValue(event, null, 0);
    }

    /**
     * onEventValue。
     */
    public void onEventValue(String event, Map<String, String> extMap) {
        onEventValue(event, extMap, 0);
    }

    /**
     * onEventValue。
     */
    public void onEventValue(String event, Map<String, String> extMap,
                             int value) {
        // Uses the context stored by init.
        MobclickAgent.onEventValue(mContext, event, extMap, value);
    }

    @Override
    public void onDialogStart(String dialogId) {
        // Example: dialog id "x" becomes event "Dialog_x", whose start time is stored under
        // "Dialog_x_time".
        onEventStart(buildEventId(DIALOG, dialogId));
    }

    @Override
    public void onDialogLeftEnd(String dialogId) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put(DIALOG_CLICK, DIALOG_LEFT);
        onEventEnd(buildEventId(DIALOG, dialogId), extMap);
    }

    @Override
    public void onDialogRighttEnd(String dialogId) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put(DIALOG_CLICK, DIALOG_RIGHT);
        onEventEnd(buildEventId(DIALOG, dialogId), extMap);
    }

    @Override
    public void onApiStart(String apiId) {
        onEventStart(buildEventId(API, apiId));
    }

    @Override
    public void onApiSuccessEnd(String apiId) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put(API_RESULT, API_SUCCESS);
        onEventEnd(buildEventId(API, apiId), extMap);
    }

    @Override
    public void onApiFailureEnd(String apiId) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put(API_RESULT, API_FAILURE);
        onEventEnd(buildEventId(API, apiId), extMap);
    }

    @Override
    public void onApiErrorEnd(String apiId) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put(API_RESULT, API_ERROR);
        onEventEnd(buildEventId(API, apiId), extMap);
    }

    @Override
    public void onHeaderRightBtnClick(String btnId) {
        // There is no matching start, so the click is sent with value 0 and no map.
        onEventEnd(buildEventId(HEADER_RIGHT_BTN, btnId), null);
    }

    @Override
    public void onUploadImagesStart(String uploadUrl) {
        // The upload URL is part of the event id, so the start and end calls must pass the same
        // URL for the duration to be measured.
        onEventStart(buildEventId(UPLOAD, uploadUrl));
    }

    @Override
    public void onUploadImagesEnd(String uploadUrl, int imageCount) {
        Map<String, String> extMap = new HashMap<>();
        // The count is sent as a string because the event map holds only string values.
        extMap.put(UPLOAD_COUNT, String.valueOf(imageCount));
        onEventEnd(buildEventId(UPLOAD, uploadUrl), extMap);
    }

    /**
     * 拼接事件Id：前缀 + id。
     */
    private String buildEventId(String prefix, String id) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(id);
        return sb.toString();
    }
}
