/*
 * Shows one book's review page in a WebView, building the URL from the book id in the intent and
 * the logged-in user's token.
 */
package com.talsania.cuotiben.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.net.Urls;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;
import com.talsania.cuotiben.tools.WebViewSetting;
import com.talsania.cuotiben.widgets.MyWebChromeClient;
import com.talsania.cuotiben.ui.webview.MyWebViewClient;

public class DetailsWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_web);

        TextView title = (TextView) findViewById(R.id.bar_tv_title);
        title.setText("错题本");

        WebView mWebView = (WebView) findViewById(R.id.detail_webview);
        findViewById(R.id.bar_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantClose();
            }
        });

        // -1 is the fallback when the caller passed no book id; with a token but no id the screen
        // closes at once.
        int bookId = getIntent().getIntExtra(Constans.DETAIL_BOOKID,-1);
        String token = UserManage.getInstance().judgeUserLoginAndReturnToken();
        if (StringUtils.isNotEmpty(token)) {
            if (bookId == -1){
                wantClose();
            }else{
                // The WebView is set up and given its clients before loadUrl, so the first page
                // load already uses them.
                WebViewSetting.setting(mWebView);
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.setWebChromeClient(new MyWebChromeClient());
                mWebView.loadUrl(Urls.getBookReview(bookId,token));
            }
        } else {
            // Without a token nothing is loaded; the user is told to log in and the session is
            // cleared through userLogout.
            ToastUtils.showCenter("请登录后操作");
            UserManage.getInstance().userLogout();
        }
    }
}
