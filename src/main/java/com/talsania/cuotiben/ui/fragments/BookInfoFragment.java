/*
 * Shows a book's details by loading a server HTML page into a WebView. The page address is built
 * from the book id and the current user token. Load progress from MyWebChromeClient drives the
 * inherited loading dialog through onProgressChanged.
 */
package com.talsania.cuotiben.ui.fragments;

import android.webkit.WebView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.webview.MyWebChromeClient;
import com.talsania.cuotiben.ui.webview.MyWebViewClient;
import com.talsania.cuotiben.ui.webview.OnProgressChangeListener;
import com.talsania.cuotiben.ui.webview.WebViewSetting;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 错题本信息Fragment
 *
 */
@EFragment(R.layout.fragment_book)
public class BookInfoFragment extends BaseFragment implements OnProgressChangeListener {

    @ViewById(R.id.book_webview)
    protected WebView mWebView;

    @FragmentArg(Constants.EXTRA_BOOK)
    protected Book mBook;

    @AfterViews
    protected void afterViews() {
        // weview设置
        WebViewSetting.setting(mWebView);
        // 设置WebViewClient监听器
        mWebView.setWebViewClient(new MyWebViewClient());
        // 设置WebChromeClient监听器
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        // Registering this fragment is what lets page progress show and hide the loading dialog.
        webChromeClient.setProgressChangeListener(this);
        mWebView.setWebChromeClient(webChromeClient);

        String token = UserCentreManager.getToken();
        // Without a book, nothing is loaded.
        if (mBook != null) {
            String url = URLConstants.getBookHTMLUrl(mBook.getBookId(), token);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Above 25 the dialog is dismissed, and at 25 or below it is shown: 10 shows it and 30
        // hides it. showLoadingDialog ignores calls while the dialog is already showing.
        if (newProgress > 25) {
            cancelLoadingDialog();
        } else {
            showLoadingDialog();
        }
    }
}
