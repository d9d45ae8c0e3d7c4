/*
 * Drives the records list, the book web page and the per-book e-mail screen through Robolectric,
 * against the test server that AppTestCase provides. Each test logs a phone number in with the
 * inherited helpers and creates books on the server. It then starts the activity with setup(),
 * which runs it through resume, and waits on the main looper for the asynchronous answers before
 * asserting on views, toasts or the next started activity. The records test depends on its order
 * of steps: eleven books exist before the list opens, so the first page holds ten of them and
 * pulling up loads the eleventh.
 */
package com.talsania.cuotiben.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older records list (InfoActivity), the book page (DetailsWebActivity) and the e-mail of a book (ModifyEmailActivity). */
public class OldBooksTest extends AppTestCase {

    /**
     * A number that none of the other test classes use, so the books created here belong to their
     * own account on the shared server.
     */
    private static final String PHONE = "13800000003";

    /**
     * Builds the activity from the given intent and takes it through create, start and resume with
     * setup(), returning the running instance.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Targets the activity by class name in the app's package. The long id is cast to int because
     * the activities and assertions read it back with getIntExtra, and a long extra would not be
     * found under that getter.
     */
    private static Intent withBook(Class<?> type, long bookId) {
        return new Intent().setClassName("com.talsania.cuotiben", type.getName()).putExtra("bookId", (int) bookId);
    }

    /**
     * Asks the adapter for the row at index + 1, because adapter position 0 is an extra row ahead
     * of the books (the counts below are always 1 + the number of books). Index 0 is therefore the
     * newest book.
     */
    private static TextView row(ListView list, int index, int id) {
        return (TextView) list.getAdapter().getView(index + 1, null, list).findViewById(id);
    }

    @Test
    public void recordsPageRefreshAndOpenABook() throws Exception {
        String token = login(PHONE);
        // A long build step keeps every book in its queued state while the list is first read,
        // which is what the first row then shows.
        server.setBuildStepMillis(60000);
        for (int i = 0; i < 11; i++) {
            createBook(token);
        }
        InfoActivity info = start(InfoActivity.class, new Intent());
        View pull = info.findViewById(R.id.info_lv);
        // The pull-to-refresh view wraps the ListView as its first child, so the rows are read
        // from that inner list.
        final ListView list = (ListView) ((ViewGroup) pull).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 1 + 10);
        assertEquals("排队中", row(list, 0, R.id.info_item_tv_msg).getText().toString());

        // the end of the list loads the next page
        drag(pull, 400, 0, 100);
        // The wait that follows expects exactly one more row, because the second page holds only
        // the one book left over from the first ten.
        drag(pull, 400, 0, 100);
        waitFor(() -> list.getAdapter().getCount() == 1 + 11);

        // the newest book is built and its mail fails (no address); pulling down shows the first page anew
        server.setBuildStepMillis(0);
        // Build steps are now instant, and book 11 is the last of the eleven created, so it is the
        // one whose send is asked for.
        post("/api/book/send", "token=" + token + "&bookId=11");
        // The list scrolls to the top and the looper settles first, so that the downward drag
        // after it acts as a refresh rather than as a scroll.
        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(pull, 10, 400, 100);
        // A refresh reloads only the first page, so the count falls back from 1 + 11 to 1 + 10.
        waitFor(() -> list.getAdapter().getCount() == 1 + 10);
        TextView failed = row(list, 0, R.id.info_item_tv_msg);
        assertEquals("发送邮件失败", failed.getText().toString());
        // The failed state is also coloured: opaque, with red 255, green 85 and blue 51.
        assertEquals(Color.argb(255, 255, 85, 51), failed.getCurrentTextColor());
        assertEquals("成书成功", row(list, 1, R.id.info_item_tv_msg).getText().toString());

        // performItemClick takes adapter positions, so position 1 is book 11 (mail failed) and
        // position 2 is book 10 (built). The failed book opens the e-mail screen and the built one
        // opens its web page, each with its own id.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ModifyEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("bookId", 0));
        list.performItemClick(null, 2, 0);
        next = shadowOf(info).getNextStartedActivity();
        assertEquals(DetailsWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("bookId", 0));
    }

    @Test
    public void bookPageShowsTheReviewUrl() throws Exception {
        String token = login(PHONE);
        long bookId = createBook(token);
        // The started page must load URLConstants.HOST + /book, with the book id and the login
        // token as query parameters.
        DetailsWebActivity web = start(DetailsWebActivity.class, withBook(DetailsWebActivity.class, bookId));
        WebView view = (WebView) web.findViewById(R.id.detail_webview);
        assertEquals(URLConstants.HOST + "/book?bookId=" + bookId + "&token=" + token, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void bookPageWhenLoggedOutAsksForLogin() {
        // With nobody logged in, book 1 need not exist, because the web view never loads any URL
        // and only the login toast appears.
        DetailsWebActivity web = start(DetailsWebActivity.class, withBook(DetailsWebActivity.class, 1));
        assertNull(shadowOf((WebView) web.findViewById(R.id.detail_webview)).getLastLoadedUrl());
        assertEquals("请登录后操作", toast());
    }

    @Test
    public void changesTheMailOfABook() throws Exception {
        String token = login(PHONE);
        // The change is checked against the user's stored address, both locally through
        // UserCentreManager and on the server, rather than against a book, so book 1 is never
        // created.
        final ModifyEmailActivity modify = start(ModifyEmailActivity.class, withBook(ModifyEmailActivity.class, 1));
        EditText mail = (EditText) modify.findViewById(R.id.email_et);
        // An address without a dotted domain is refused with the format toast before the screen
        // can close.
        mail.setText("bad@mail");
        modify.findViewById(R.id.modify_email_tv_ok).performClick();
        assertEquals("您的邮箱格式错误,请重新输入", toast());

        mail.setText("me@example.com");
        modify.findViewById(R.id.modify_email_tv_ok).performClick();
        // Success finishes the screen, and waiting on isFinishing covers the round trip to the
        // server.
        waitFor(modify::isFinishing);
        assertEquals("邮箱更改成功", toast());
        assertEquals("me@example.com", UserCentreManager.getEmail());
        // A direct post of the same address to the server is expected to answer status 3003, which
        // checks the server side as well as the local store.
        assertEquals(3003, post("/api/user/mail", "token=" + token + "&mail=me@example.com").getIntValue("status"));

        // opened again it shows the stored address; the same address is not sent
        ModifyEmailActivity again = start(ModifyEmailActivity.class, withBook(ModifyEmailActivity.class, 1));
        // A fresh screen is filled from the address that UserCentreManager now holds.
        assertEquals("me@example.com", ((EditText) again.findViewById(R.id.email_et)).getText().toString());
        again.findViewById(R.id.modify_email_tv_ok).performClick();
        assertEquals("您输入的邮箱未做改变", toast());
        // The screen stays open so that the address can still be edited.
        assertFalse(again.isFinishing());
    }
}
