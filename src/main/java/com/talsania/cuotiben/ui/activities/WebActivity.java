/*
 * Shows a web page in a WebView, either from a URL, from an HTML string, or from a message fetched
 * by id, under a header title. When a message id is given, afterViews asks the server for the
 * message. handleGetMessageResp then takes the first message's URL, clears the id and reruns
 * afterViews, which sets up the WebView and loads that URL. onNewIntent reuses the same instance,
 * and the subclass's setIntent refreshes the fields before afterViews runs again. The page title
 * reported by the WebView fills the header only while the header is still empty.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.BaseNetResp;
import com.talsania.cuotiben.beans.UserMessage;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.webview.MyWebChromeClient;
import com.talsania.cuotiben.ui.webview.MyWebViewClient;
import com.talsania.cuotiben.ui.webview.OnTitleChangeListener;
import com.talsania.cuotiben.ui.webview.WebViewSetting;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.SystemUtils;
import com.obbelix.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp.AbBaseAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 可以打开url、显示html和标题
 */
@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity implements OnTitleChangeListener {
    @ViewById(R.id.web_title)
    protected View mTitleLayout;

    @ViewById(R.id.web_content)
    protected WebView mWebView;

    @Extra(Constants.EXTRA_WEB_IS_NOTITLE)
    protected boolean isNotitle;
    @Extra(Constants.EXTRA_WEB_URL)
    protected String url;
    @Extra(Constants.EXTRA_WEB_HTML)
    protected String html;
    @Extra(Constants.EXTRA_WEB_TITLE)
    protected String title;

    /**
     * 通过消息id来获得新的web
     */
    @Extra(Constants.EXTRA_MSGID)
    protected long mMsgId;

    @AfterViews
    protected void afterViews() {
        // A zero id means the content extras are already set. Any other value is first resolved to
        // a URL through the network.
        if (mMsgId == 0) {
            initWebView();
            initData();
        } else {
            showLoadingDialog();
            Map<String, String> params = new TreeMap<>();
            params.put("messageId", mMsgId + "");
            // This activity receives the reply through onSuccess or onFailure, and both pass it to
            // handleGetMessageResp.
            mAPIHelper.getMessages(params, this);
        }
    }

    /**
     * 如果标题、url等一次发生改变那么不需要重新生成新的实例重新设置了
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent first lets afterViews read the new extras. Extras absent from the
        // new intent keep their earlier values.
        setIntent(intent);
        afterViews();
    }

    /**
     * Runs on every load, so each pass installs fresh clients. The chrome client reports page
     * titles back to onTitleChanged.
     */
    private void initWebView() {
        WebViewSetting.setting(mWebView);

        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        MyWebViewClient webViewClient = new MyWebViewClient();

        webChromeClient.setTitleChangeListener(this);

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
    }

    private void initData() {
        // A URL wins over HTML when both are given. With neither, the screen shows a toast and
        // calls finish, but the title steps below still run because finish does not return.
        if (StringUtils.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (StringUtils.isNotEmpty(html)) {
            mWebView.loadData(html, "text/html", "UTF-8");
        } else {
            ToastUtils.showCenter("没有数据");
            finish();
        }

        if (isNotitle) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            // An empty title extra leaves the header blank so onTitleChanged can fill it from the
            // page.
            if (StringUtils.isNotEmpty(title)) {
                mTitleView.setText(title);
            }
        }
    }

    @Override
    public void onTitleChanged(WebView view, String title) {
        // Only fills an empty header, so a title passed in as an extra is never replaced by the
        // page title.
        if (StringUtils.isEmpty(mTitleView.getText().toString())) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, the main screen is opened first. finish is
        // then called directly instead of the default back handling.
        if (SystemUtils.isOnlyThisActivityInTask(this, getClass().getName())) {
            // 需要立即打开首页
            mGoHelper.gotoMain(this, false);
        }
        super.finish();
    }

    @Override
    public void onSuccess(AbBaseAPI.Response response) {
        // 106: get messages request
        if (response.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> resp = JsonUtils.buildMessagesResp(response);
            handleGetMessageResp(resp);
        } else {
            super.onSuccess(response);
        }
    }

    @Override
    public void onFailure(AbBaseAPI.Response response) {
        // Failures go through the same parser and handler, so the loading dialog is dismissed and
        // the response status decides the outcome either way.
        if (response.api == URLConstants.API_GET_MESSAGES) {
            BaseNetResp<List<UserMessage>> resp = JsonUtils.buildMessagesResp(response);
            handleGetMessageResp(resp);
        } else {
            super.onFailure(response);
        }
    }

    private void handleGetMessageResp(BaseNetResp<List<UserMessage>> resp) {
        cancelLoadingDialog();
        // Status 0 is treated as success, and only the first message is used. Clearing mMsgId
        // makes the rerun of afterViews take the loading branch instead of fetching again.
        if (resp.getStatus() == 0) {
            UserMessage userMessage = resp.getObject().get(0);
            url = userMessage.getContent().getUrl();
            mMsgId = 0;
            afterViews();
        } else {
            handleErrorMsg(resp, R.string.toast_network_error);
        }
    }
}
