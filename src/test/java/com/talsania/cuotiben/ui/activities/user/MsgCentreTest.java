/*
 * Tests the message centre against the shared test server. Setup logs in, adds eleven notices and
 * builds a book, whose message becomes the newest, and checks that twelve messages are unread on
 * the server. It then opens the message centre and finds its RecyclerView. The helpers advance the
 * main looper so that delayed requests run, wait for a given number of rows, and scroll a row into
 * place before reading it. The tests cover paging by ten, load-more at the end, pull-to-refresh,
 * the screens that rows open, marking messages read on the server and the unread count handed back
 * on exit.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.ui.activities.BookActivity_;
import com.talsania.cuotiben.ui.activities.WebActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, as the user centre opens it (request 51). */
public class MsgCentreTest extends AppTestCase {

    private static final String PHONE = "13800000021";

    /**
     * The login token, posted straight to the server to read its unread count.
     */
    private String token;
    private MsgCentreActivity_ activity;
    private RecyclerView list;

    @Before
    public void elevenNoticesAndABook() throws Exception {
        token = login(PHONE);
        for (int i = 1; i <= 11; i++) {
            // Notice i links to notice i. Messages come back newest first, so notice 11 is row 1
            // after the book's message and notice 1 is the last of twelve.
            server.addNotice(PHONE, "notice " + i, "http://127.0.0.1/notice" + i);
        }
        createBook(token); // its message (sort 1) is the newest once the book is built
        // Eleven notices plus the book's message.
        assertEquals(12, unreadOnServer());

        activity = Robolectric.buildActivity(MsgCentreActivity_.class,
                MsgCentreActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.msg_list);
    }

    private int unreadOnServer() throws Exception {
        return post("/api/user/messages/count", "token=" + token).getJSONObject("response").getIntValue("count");
    }

    /** Lets the delayed request go out and waits until the list shows this many messages (and its footer). */
    private void waitForRows(int count) throws Exception {
        // 1700 ms of looper time lets the delayed request go out. The adapter also counts the
        // footer, so a count of 10 waits for 11 items. The last 500 ms lets work posted after the
        // update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled in and the looper idled first. A row still off screen would fail with a
        // NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.user_msg_item_tv_title)).getText().toString();
    }

    @Test
    public void pagesRefreshAndLoadMore() throws Exception {
        waitForRows(10);
        assertEquals("notice 11", title(1));

        // Scrolling far past the end makes the frame's scroll listener ask for more, which brings
        // in the last two messages.
        list.scrollBy(0, 100000);
        waitForRows(12);
        assertEquals("notice 1", title(11));

        server.addNotice(PHONE, "notice 12", "http://127.0.0.1/notice12");
        // The frame starts a pull only when the list is at its top, so the list is scrolled there
        // first. The drag is expected to pull far enough to refresh, and the reloaded first page
        // puts the new notice first.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(activity.findViewById(R.id.msg_ptrframe), 100, 500, 10);
        waitForRows(10);
        assertEquals("notice 12", title(0));
    }

    @Test
    public void openingMessagesShowsThemAndMarksThemRead() throws Exception {
        waitForRows(10);
        row(0).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity_.class.getName(), book.getComponent().getClassName());
        // Row 0 is the book's message; it was created after the eleven notices, so its id is 12.
        assertEquals(12, book.getLongExtra("extra_msgid", 0));
        // the book screen loads the book of that message
        BookActivity_ bookScreen = Robolectric.buildActivity(BookActivity_.class, book).setup().get();
        // Only one book is built, so its id is 1. The trailing & keeps ids such as 10 or 12 from
        // matching.
        waitFor(() -> bookScreen.findViewById(R.id.book_webview) != null && String.valueOf(
                shadowOf((WebView) bookScreen.findViewById(R.id.book_webview)).getLastLoadedUrl()).contains("bookId=1&"));

        row(1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        // Notice rows open the web screen with the notice's URL and title; row 1 holds notice 11.
        assertEquals("http://127.0.0.1/notice11", web.getStringExtra("extra_web_url"));
        assertEquals("notice 11", web.getStringExtra("extra_web_title"));
        WebActivity_ webScreen = Robolectric.buildActivity(WebActivity_.class, web).setup().get();
        assertEquals("http://127.0.0.1/notice11",
                shadowOf((WebView) webScreen.findViewById(R.id.web_content)).getLastLoadedUrl());

        // Both opened messages are now read on the server: twelve minus two.
        waitFor(() -> unreadOnServer() == 10);

        activity.onBackPressed();
        assertEquals(50, shadowOf(activity).getResultCode());
        // On back the screen hands back its unread count in this extra with result 50, the pair
        // the user centre reads; this test expects 8.
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("extra_msg_unread_count", -1));
    }
}
