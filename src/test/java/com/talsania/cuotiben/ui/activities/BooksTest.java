/*
 * Exercises the books list and a single book's screen against the server. Helpers log in, upload
 * pictures and create books through its API; the screens are then built and driven through the
 * main looper. The list tests cover paging with a load-more footer, pull-to-refresh, the
 * back-to-top button, opening items for result with code 40 and taking back a result with code 41.
 * The book tests cover the page URL, the images tab, mailing with and without a known e-mail (mail
 * screen on code 20, its result 21), opening by message id, recreation, new intents, and row reuse
 * in the adapter.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.Book;
import com.talsania.cuotiben.beans.BookImage;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;
import com.talsania.cuotiben.ui.activities.user.MailActivity_;
import com.talsania.cuotiben.ui.adapters.BooksAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The books list and one book's screen. */
public class BooksTest extends AppTestCase {

    /**
     * The application that resource strings are looked up in and that new screens are built from;
     * the tests compare texts with resource strings, not literals.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Makes `count` books of `images` pictures each on the server; gives back the last one's id. */
    private long makeBooks(String token, int count, int images) throws Exception {
        // The uploaded picture ids are joined with commas, so images=2 gives "id1,id2", sent later
        // as "[id1,id2]".
        String ids = "";
        for (int i = 0; i < images; i++) {
            ids += (i == 0 ? "" : ",") + upload(token);
        }
        long id = 0;
        // Every book made by the loop reuses the same picture ids; only the id from the last
        // create call is kept, so count=0 returns 0.
        for (int i = 0; i < count; i++) {
            id = post("/api/book/create", "token=" + token + "&ids=" + URLEncoder.encode("[" + ids + "]", "UTF-8"))
                    .getJSONObject("response").getLongValue("bookId");
        }
        return id;
    }

    /** Waits for the list's delayed request (1.5 s) and its answer. */
    private RecyclerView loaded(BooksActivity_ books, final int rows) throws Exception {
        // Idling 1.7 s passes the delay with a margin. The answer can come later, so the row count
        // is polled, and a final idle runs what the answer posted to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        final RecyclerView list = (RecyclerView) books.findViewById(R.id.books_rv);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(BookActivity_ screen) {
        // Gives the resource id that the header's right image was created from, so tests can tell
        // the send-mail icon from the failure icon.
        return shadowOf(((ImageView) screen.findViewById(R.id.header_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listPagesRefreshesAndGoesBackToTop() throws Exception {
        String token = login("13900000001");
        makeBooks(token, 11, 1);
        BooksActivity_ books = Robolectric.buildActivity(BooksActivity_.class).setup().get();
        RecyclerView list = loaded(books, 10 + 1);   // a page and the load-more footer

        // Scrolling far past the end asks for the second page. With 11 books that page holds one
        // book, so the list grows to 11 rows plus the footer.
        list.scrollBy(0, 100000);
        list = loaded(books, 11 + 1);
        View top = books.findViewById(R.id.books_float);
        // At the bottom after scrolling down, the back-to-top button is hidden; a small upward
        // scroll of 10 pixels shows it.
        assertEquals(View.INVISIBLE, top.getVisibility());
        list.scrollBy(0, -10);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The click scrolls back to the first row; 2 s of idling lets that scroll finish before
        // the first fully visible position is checked.
        top.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        // A twelfth book, with two pictures, is made after the list has loaded, so only a refresh
        // can show it; it comes out in row 0.
        makeBooks(token, 1, 2);
        drag(books.findViewById(R.id.books_ptrframe), 20, 620, 10);   // pulled down
        // The refresh reloads the first page, so the list is back to 10 rows plus the footer.
        list = loaded(books, 10 + 1);
        assertEquals(app.getString(R.string.books_images_count, 2), text(list.getChildAt(0), R.id.books_item_image_count));
    }

    @Test
    public void itemsOpenTheBookAndTakeBackItsMailState() throws Exception {
        makeBooks(login("13900000002"), 2, 1);
        BooksActivity_ books = Robolectric.buildActivity(BooksActivity_.class).setup().get();
        RecyclerView list = loaded(books, 2);

        // Tapping a row's picture area opens the book screen with extra_showimage set, for result
        // with code 40.
        list.getChildAt(1).findViewById(R.id.books_item_image_layout).performClick();
        ShadowActivity.IntentForResult images = shadowOf(books).getNextStartedActivityForResult();
        assertEquals(40, images.requestCode);
        assertEquals(BookActivity_.class.getName(), images.intent.getComponent().getClassName());
        assertTrue(images.intent.getBooleanExtra("extra_showimage", false));

        // Tapping the row itself opens the book screen for result with the same code 40.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult info = shadowOf(books).getNextStartedActivityForResult();
        assertEquals(40, info.requestCode);
        View mailState = list.getChildAt(0).findViewById(R.id.books_item_mail);
        assertEquals(View.GONE, mailState.getVisibility());
        Book back = new Book();   // the book as its screen hands it back, mailed meanwhile
        back.setStatus(Book.STATUS_SEND_SUCCESS);
        // Result code 41 with an extra_book whose status is STATUS_SEND_SUCCESS must make the mail
        // mark of row 0, the row that was opened, visible.
        shadowOf(books).receiveResult(info.intent, 41, new Intent().putExtra("extra_book", back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mailState.getVisibility());
    }

    /** After an upload the list offers to mail the new book; without an e-mail it is set first. */
    @Test
    public void newBookIsMailedAfterTheEmailIsSet() throws Exception {
        long bookId = makeBooks(login("13900000003"), 1, 1);
        // With isFirstItemHasAnimation set, the mail offer dialog is up within 500 ms of the list
        // loading.
        BooksActivity_ books = Robolectric.buildActivity(BooksActivity_.class,
                BooksActivity_.intent(app).isFirstItemHasAnimation(true).get()).setup().get();
        loaded(books, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.dialog_msg_sendto_mail), text(books.mObbelixDialog.getWindow().getDecorView(), R.id.skin_dialog_title));

        // The right button accepts. With no e-mail on record, the mail screen opens for result
        // with code 20.
        books.mObbelixDialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(books).getNextStartedActivityForResult();
        assertEquals(20, mail.requestCode);
        final MailActivity_ mailScreen = Robolectric.buildActivity(MailActivity_.class, mail.intent).setup().get();
        ((EditText) mailScreen.findViewById(R.id.mail_et)).setText("pupil@example.com");
        mailScreen.findViewById(R.id.mail_save_btn).performClick();
        waitFor(() -> mailScreen.isFinishing());
        // The mail screen finishes with code 21, and its result intent is handed back to the list,
        // which then sends the book and closes its loading dialog.
        assertEquals(21, shadowOf(mailScreen).getResultCode());
        shadowOf(books).receiveResult(mail.intent, 21, shadowOf(mailScreen).getResultIntent());
        waitFor(() -> books.mLoadingDialog == null);
        assertEquals(app.getString(R.string.toast_sendmail_success, "pupil@example.com"), toast());
        // The server writes each sent book as outbox/<mail>/book-<id>.html, so the file shows that
        // the send reached it.
        assertTrue(new File(server.dataDir(), "outbox/pupil@example.com/book-" + bookId + ".html").isFile());
    }

    @Test
    public void bookShowsItsPageAndImagesAndIsMailed() throws Exception {
        String token = login("13900000004");
        long bookId = makeBooks(token, 1, 2);
        // The e-mail is set both on the server and in the local user centre, so the screen sends
        // without asking for one.
        post("/api/user/mail", "token=" + token + "&mail=pupil@example.com");
        UserCentreManager.updateMail("pupil@example.com");
        // The book is parsed from the first entry of the list API's response into a Book.
        Book book = JSON.toJavaObject(post("/api/book/list", "token=" + token).getJSONArray("response").getJSONObject(0), Book.class);
        final BookActivity_ screen = Robolectric.buildActivity(BookActivity_.class,
                BookActivity_.intent(app).mBook(book).get()).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.book_webview)).getLastLoadedUrl();
        assertEquals(URLConstants.getBookHTMLUrl(bookId, token), url);
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // Splitting on "<img " gives one more part than there are tags, so 3 parts means the two
        // uploaded pictures.
        assertEquals(3, html.split("<img ").length);
        // Before any send, the header shows the send-mail icon.
        assertEquals(R.drawable.icon_send_mail, icon(screen));

        // on opening, a built book is offered for mailing; the e-mail is known, so it is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        View dialog = screen.mObbelixDialog.getWindow().getDecorView();
        assertEquals(app.getString(R.string.dialog_book_send_mail), text(dialog, R.id.skin_dialog_message));
        dialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        waitFor(() -> screen.mLoadingDialog == null);
        assertEquals(app.getString(R.string.toast_sendmail_success, "pupil@example.com"), toast());
        assertTrue(new File(server.dataDir(), "outbox/pupil@example.com/book-" + bookId + ".html").isFile());
        screen.findViewById(R.id.header_right).performClick();
        // After the send, the header button shows a dialog naming the address the book went to.
        assertEquals(app.getString(R.string.dialog_book_send_succeed, "pupil@example.com"),
                text(screen.mObbelixDialog.getWindow().getDecorView(), R.id.skin_dialog_message));

        // the images tab slides in: four columns; a picture opens the pager without delete
        screen.findViewById(R.id.header_title_tv_2).performClick();
        // Pending fragment transactions are run at once, so the images fragment exists and its
        // animation can be checked before idling.
        screen.getSupportFragmentManager().executePendingTransactions();
        View imagesTab = screen.getSupportFragmentManager().findFragmentByTag("fragment_tag_book_image").getView();
        assertNotNull(imagesTab.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) imagesTab.findViewById(R.id.pictures_rv);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.getChildAt(1).performClick();
        PicturePagerActivity_ pager = Robolectric.buildActivity(PicturePagerActivity_.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, pager.findViewById(R.id.header_right).getVisibility());

        screen.onBackPressed();
        // Back sets result 41 with the shown book in extra_book, the code and extra that the list
        // test feeds back.
        assertEquals(41, shadowOf(screen).getResultCode());
        assertEquals(bookId, ((Book) shadowOf(screen).getResultIntent().getSerializableExtra("extra_book")).getBookId());
    }

    /** Opened from a message (push, message centre): the book is loaded first; a failed mail offers to change the e-mail. */
    @Test
    public void bookOpenedByMessageIdLoadsFirst() throws Exception {
        String token = login("13900000005");
        long bookId = makeBooks(token, 1, 1);
        post("/api/book/list", "token=" + token);   // built now
        // The send is expected to answer status 3002 and to leave a message about it, which is
        // read next.
        assertEquals(3002, post("/api/book/send", "token=" + token + "&bookId=" + bookId).getIntValue("status"));
        long messageId = post("/api/user/messages", "token=" + token).getJSONArray("response")
                .getJSONObject(0).getLongValue("messageId");   // the newest: the mail failed

        final BookActivity_ screen = Robolectric.buildActivity(BookActivity_.class,
                BookActivity_.intent(app).mMsgId(messageId).get()).setup().get();
        waitFor(() -> screen.findViewById(R.id.book_webview) != null);   // the info tab, once the book is in
        assertEquals(URLConstants.getBookHTMLUrl(bookId, token),
                shadowOf((WebView) screen.findViewById(R.id.book_webview)).getLastLoadedUrl());
        // A book whose send failed shows the mail-failure icon in the header.
        assertEquals(R.drawable.icon_mail_failure, icon(screen));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After 800 ms the dialog is up; its left button opens the mail screen for result with the
        // same code 20 that the list uses.
        screen.mObbelixDialog.findViewById(R.id.skin_dialog_left_btn).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MailActivity_.class.getName(), mail.intent.getComponent().getClassName());
        assertEquals(20, mail.requestCode);
    }

    /** The tab shown survives a rotation; a new intent with another book shows that book's page. */
    @Test
    public void bookTabsSurviveRecreationAndShowANewBook() throws Exception {
        String token = login("13900000006");
        makeBooks(token, 2, 1);
        JSONArray list = post("/api/book/list", "token=" + token).getJSONArray("response");
        ActivityController<BookActivity_> screen = Robolectric.buildActivity(BookActivity_.class,
                BookActivity_.intent(app).mBook(JSON.toJavaObject(list.getJSONObject(0), Book.class)).get()).setup();
        // recreate takes the screen through the destroy and create path of a rotation, so it must
        // come back from its saved state.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Book other = JSON.toJavaObject(list.getJSONObject(1), Book.class);
        // The URL below is read from the web view of the controller's current activity, so
        // newIntent has to update that screen in place.
        screen.newIntent(BookActivity_.intent(app).mBook(other).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URLConstants.getBookHTMLUrl(other.getBookId(), token),
                shadowOf((WebView) screen.get().findViewById(R.id.book_webview)).getLastLoadedUrl());
    }

    /** A message opened while the shown book is being mailed: no mail icon until its book is in; the send still answers. */
    @Test
    public void messageOpenedWhileMailingWaitsForItsBook() throws Exception {
        String token = login("13900000007");
        makeBooks(token, 1, 1);
        post("/api/user/mail", "token=" + token + "&mail=pupil@example.com");
        UserCentreManager.updateMail("pupil@example.com");
        Book book = JSON.toJavaObject(post("/api/book/list", "token=" + token).getJSONArray("response").getJSONObject(0), Book.class);
        long messageId = post("/api/user/messages", "token=" + token).getJSONArray("response").getJSONObject(0).getLongValue("messageId");
        ActivityController<BookActivity_> controller = Robolectric.buildActivity(BookActivity_.class,
                BookActivity_.intent(app).mBook(book).get()).setup();
        final BookActivity_ screen = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The send starts here and is still running when the message intent arrives.
        screen.mObbelixDialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        controller.newIntent(BookActivity_.intent(app).mMsgId(messageId).get());
        // Right after the new intent, the header's right button is hidden, because the message's
        // book is not loaded yet.
        assertEquals(View.GONE, screen.findViewById(R.id.header_right).getVisibility());
        // Both waits poll: the toast from the earlier send must still appear, and the header
        // button returns once the book is in.
        waitFor(() -> app.getString(R.string.toast_sendmail_success, "pupil@example.com").equals(toast()));
        waitFor(() -> screen.findViewById(R.id.header_right).getVisibility() == View.VISIBLE);
    }

    /** A row reused for a book without pictures keeps none of the previous book's thumbnails. */
    @Test
    public void reusedRowOfABookWithoutPicturesShowsNoThumbnails() {
        // The adapter is driven directly, without an activity: one row is created in a bare
        // FrameLayout parent and bound twice.
        BooksAdapter adapter = new BooksAdapter(false);
        Book book = new Book();
        book.setImages(new ArrayList<>(Arrays.asList(new BookImage())));
        adapter.addData(new ArrayList<>(Arrays.asList(book)), false);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        View thumbnail = row.itemView.findViewById(R.id.books_item_image_1);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // Rebinding the same holder at position 0 after new data is how a recycled row gets
        // reused: thumbnail 1 must go from visible to gone.
        adapter.addData(new ArrayList<>(Arrays.asList(new Book())), false);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, thumbnail.getVisibility());
    }
}
