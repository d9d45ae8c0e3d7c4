/*
 * Robolectric tests of WebActivity_, which shows a URL, raw HTML or a user message in its
 * web_content WebView and keeps its title bar in step. The shadow WebView records what was loaded,
 * and a message id is resolved through the test server before its URL loads.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Application;
import android.webkit.WebView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.network.URLConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ShadowWebView page(WebActivity_ screen) {
        // The shadow exposes the last loaded URL and data and the chrome client the activity set.
        return shadowOf((WebView) screen.findViewById(R.id.web_content));
    }

    @Test
    public void loadsUrlOrHtmlWithItsTitle() {
        String url = URLConstants.HOST + "/files/help.html";
        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app).url(url).title("帮助").get()).setup().get();
        assertEquals(url, page(web).getLastLoadedUrl());
        assertEquals("帮助", web.mTitleView.getText().toString());

        WebActivity_ html = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app).html("<html><title>说明</title></html>").get()).setup().get();
        // HTML given through html() is loaded as data, with the string as passed.
        assertEquals("<html><title>说明</title></html>", page(html).getLastLoadData().data);
        WebView view = (WebView) html.findViewById(R.id.web_content);
        // The shadow WebView renders nothing, so the page title is handed to the activity's chrome
        // client by hand; the title bar follows it.
        page(html).getWebChromeClient().onReceivedTitle(view, "说明");   // as the page's title arrives
        assertEquals("说明", html.mTitleView.getText().toString());
    }

    @Test
    public void openedByMessageIdLoadsTheMessageUrl() throws Exception {
        String token = login("13700000001");
        String url = URLConstants.HOST + "/files/notice.html";
        // addNotice gives the user a message pointing at url. Its id is then read back as the
        // first entry of /api/user/messages.
        server.addNotice("13700000001", "新功能", url);
        long messageId = post("/api/user/messages", "token=" + token).getJSONArray("response")
                .getJSONObject(0).getLongValue("messageId");

        final WebActivity_ web = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app).mMsgId(messageId).title("新功能").get()).setup().get();
        // The message's URL is fetched asynchronously before loading, so the test polls until some
        // URL has been loaded.
        waitFor(() -> page(web).getLastLoadedUrl() != null);
        assertEquals(url, page(web).getLastLoadedUrl());
        assertEquals("新功能", web.mTitleView.getText().toString());
    }
}
