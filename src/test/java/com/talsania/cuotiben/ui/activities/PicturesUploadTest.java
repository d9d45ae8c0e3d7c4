/*
 * Robolectric tests of the pictures screen that the camera's "done" opens. Each test writes
 * coloured JPEGs, sends them through GoHelper_.finishCameraLib into PicturesActivity_, presses the
 * header's right button and then runs the started upload service by hand. Results are checked
 * through the test server: its HTTP API returns the book list and the image bytes, and its data
 * directory holds the stored files. The field screen is shared by open and the @After hook, so
 * each opened screen is destroyed. The cases cover a plain upload, a deleted file that fails alone
 * and is retried, an expired token, the pager's delete flow, and a broadcast for a task without
 * image ids.
 */
package com.talsania.cuotiben.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.FileInfo;
import com.talsania.cuotiben.beans.UploadTask;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.db.UploadTaskOperate;
import com.talsania.cuotiben.helpers.GoHelper_;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.services.UploadFileService_;
import com.talsania.cuotiben.ui.activities.user.LoginRegisterActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesUploadTest extends AppTestCase {

    /**
     * The Robolectric application, used to read strings, to pop the services the screen started
     * and to send local broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and destroyed by closeScreen; it stays null in a test that never calls open.
     */
    private ActivityController<PicturesActivity_> screen;

    /** JPEG files as the crop screen leaves them, each of its own colour. */
    private ArrayList<String> pictures(int... colors) throws Exception {
        // tmp and writeJpeg are inherited from AppTestCase.
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // The name is taken from paths.size() before the add, so three colours give crop0.jpg,
            // crop1.jpg and crop2.jpg in colour order.
            paths.add(writeJpeg(tmp.newFile("crop" + paths.size() + ".jpg"), color).getPath());
        }
        return paths;
    }

    private static byte[] fetch(String url) throws Exception {
        // This is a blocking GET on the test thread that returns the whole body whatever the HTTP
        // status, so a failed fetch shows up as a byte mismatch in the caller's assertion.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** The pictures screen as the camera's "done" opens it. */
    private PicturesActivity_ open(ArrayList<String> paths) {
        Intent done = new Intent();
        // extra_img_path is the same key the pager hands back its remaining paths under.
        done.putExtra("extra_img_path", new ArrayList<>(paths));
        // A plain Activity plays the camera screen. finishCameraLib starts the pictures screen
        // from it, and the shadow records that start so the exact intent can be replayed.
        Activity camera = Robolectric.buildActivity(Activity.class).create().get();
        GoHelper_.getInstance_(app).finishCameraLib(camera, done);
        Intent started = shadowOf(camera).getNextStartedActivity();
        // setup drives the activity through create, start and resume, so its views are ready when
        // this returns.
        screen = Robolectric.buildActivity(PicturesActivity_.class, started).setup();
        return screen.get();
    }

    /** Closes the screen as leaving it does, so the upload manager (a singleton) lets it go. */
    @After
    public void closeScreen() {
        // The guard covers any test that never opened the screen.
        if (screen != null) {
            screen.destroy();
        }
    }

    /** Runs the upload service the manager started (Robolectric starts no service by itself). */
    private void runUploadService() {
        // getNextStartedService pops the oldest recorded start. The assertion fails if the screen
        // started no service or a different one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileService_.class.getName(), service.getComponent().getClassName());
        // onHandleIntent runs synchronously on the test thread, so the upload has finished when
        // this returns.
        Robolectric.buildIntentService(UploadFileService_.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void loggedInUploadCreatesTheBookAndOpensTheList() throws Exception {
        String token = login("13800000001");
        // MainActivity_ is created before the upload so that it is already open when newIntent
        // delivers the intent it is later started with.
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        ArrayList<String> paths = pictures(Color.RED, Color.GREEN, Color.BLUE);
        final PicturesActivity_ pictures = open(paths);
        // The title is formatted with the picture count, 3 here.
        assertEquals(app.getString(R.string.app_title_pictrues, 3), pictures.mTitleView.getText().toString());
        RecyclerView grid = (RecyclerView) pictures.findViewById(R.id.pictures_rv);
        // The grid has one cell more than there are pictures: 3 pictures give 4 cells.
        assertEquals(4, grid.getAdapter().getItemCount());

        // The header's right button starts the upload.
        pictures.findViewById(R.id.header_right).performClick();
        runUploadService();
        // The screen finishes only once the upload's result reaches it, so the test polls instead
        // of asserting at once.
        waitFor(() -> pictures.isFinishing());

        assertEquals(app.getString(R.string.toast_createbook_success), toast());
        Intent main = shadowOf(pictures).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_goto_record_list", false));
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress);
        // 66% matches 2 of 3 pictures with integer division (200 / 3 = 66); this is the value the
        // progress dialog was left showing.
        assertEquals("66%", progress.getText().toString());

        // post comes from AppTestCase and returns the parsed JSON. Exactly one book must exist for
        // this fresh user.
        JSONArray books = post("/api/book/list", "token=" + token).getJSONArray("response");
        assertEquals(1, books.size());
        JSONArray images = books.getJSONObject(0).getJSONArray("images");
        assertEquals(3, images.size());
        for (int i = 0; i < 3; i++) {   // the book holds the pictures in the order shown
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), fetch(images.getJSONObject(i).getString("url")));
        }

        // main opens the books list with the first row growing in, then offers to mail the new book
        home.newIntent(main);   // main is singleTop and already open
        // Handling the new intent with extra_goto_record_list set makes main start the books list.
        Intent list = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BooksActivity_.class.getName(), list.getComponent().getClassName());
        final BooksActivity_ booksScreen = Robolectric.buildActivity(BooksActivity_.class, list).setup().get();
        // This advances the paused main looper's clock, so the delayed work that brings the list's
        // rows in gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        final RecyclerView rows = (RecyclerView) booksScreen.findViewById(R.id.books_rv);
        // Rows appear only after the list's data arrives, which is asynchronous.
        waitFor(() -> rows.getChildCount() > 0);
        // A further 500 ms lets the delayed mail offer dialog show before its title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.dialog_msg_sendto_mail),
                ((TextView) booksScreen.mObbelixDialog.findViewById(R.id.skin_dialog_title)).getText().toString());
    }

    /** A picture gone from the disk fails alone; a second tap uploads only that one and makes the book. */
    @Test
    public void partlyFailedUploadIsRetried() throws Exception {
        String token = login("13800000003");
        ArrayList<String> paths = pictures(Color.RED, Color.GREEN, Color.BLUE);
        final PicturesActivity_ pictures = open(paths);
        // The second picture is deleted after the screen holds its path, so only that upload
        // fails. Its bytes are kept so it can be restored.
        File second = new File(paths.get(1));
        byte[] secondBytes = Files.readAllBytes(second.toPath());
        assertTrue(second.delete());

        pictures.findViewById(R.id.header_right).performClick();
        runUploadService();
        // The dismissed progress dialog marks the end of the failed round.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.toast_sendpic_failure_net_error), toast());
        // The server stored exactly the two files that still existed.
        assertEquals(2, new File(server.dataDir(), "files").list().length);

        Files.write(second.toPath(), secondBytes);
        pictures.findViewById(R.id.header_right).performClick();
        runUploadService();
        waitFor(() -> pictures.isFinishing());
        // A single new file arrived in the second round, so the two already uploaded were not sent
        // again.
        assertEquals(3, new File(server.dataDir(), "files").list().length);
        JSONArray images = post("/api/book/list", "token=" + token).getJSONArray("response")
                .getJSONObject(0).getJSONArray("images");
        // Index 1 holds the restored picture, so the book keeps the grid's order despite the late
        // upload.
        assertArrayEquals(secondBytes, fetch(images.getJSONObject(1).getString("url")));
    }

    /** The same service instance runs the retry: its whole upload counts as a success. */
    @Test
    public void serviceThatFailedATaskRunsTheNextOneAsASuccess() throws Exception {
        login("13800000005");
        ArrayList<String> paths = pictures(Color.RED, Color.GREEN);
        final PicturesActivity_ pictures = open(paths);
        File second = new File(paths.get(1));
        byte[] secondBytes = Files.readAllBytes(second.toPath());
        assertTrue(second.delete());
        // A single service instance is built without an intent and handed both started intents, so
        // the retry runs on the instance that failed first.
        UploadFileService_ service = Robolectric.buildIntentService(UploadFileService_.class).create().get();

        pictures.findViewById(R.id.header_right).performClick();
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Files.write(second.toPath(), secondBytes);
        pictures.findViewById(R.id.header_right).performClick();
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The second round reports the book as created, not the earlier failure.
        assertEquals(app.getString(R.string.toast_createbook_success), toast());
    }

    /** An expired login (1000) logs out and asks for login; the retry after it reports its own failure. */
    @Test
    public void invalidTokenLogsOutAndOpensLogin() throws Exception {
        // A logged-in user whose token is "expired"; the server answers such a token with code
        // 1000.
        User expired = new User();
        expired.setToken("expired");
        expired.setIsLogin(true);
        UserCentreManager.login(expired);
        ArrayList<String> paths = pictures(Color.RED, Color.GREEN);
        final PicturesActivity_ pictures = open(paths);

        pictures.findViewById(R.id.header_right).performClick();
        runUploadService();
        // The wait lasts until the screen has started another activity, the login screen.
        waitFor(() -> shadowOf(pictures).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.toast_token_error), toast());
        assertFalse(UserCentreManager.isLogin());
        ShadowActivity.IntentForResult loginScreen = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity_.class.getName(), loginScreen.intent.getComponent().getClassName());
        // Request code 10 and extra_is_need_upload tell the pictures screen, on the result, to
        // upload again.
        assertEquals(10, loginScreen.requestCode);
        assertTrue(loginScreen.intent.getBooleanExtra("extra_is_need_upload", false));

        // A real login and a deleted second picture make the retry reach the server and fail
        // there.
        login("13800000004");
        assertTrue(new File(paths.get(1)).delete());
        // Delivering result code 12 to the pictures screen starts a new upload, whose service is
        // run next.
        shadowOf(pictures).receiveResult(loginScreen.intent, 12, new Intent());
        runUploadService();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.toast_sendpic_failure_net_error), toast());
        // The retry's failure is a network one, so the fresh login stays.
        assertTrue(UserCentreManager.isLogin());
    }

    @Test
    public void pagerSwipesDeletesAndHandsBackTheRest() throws Exception {
        ArrayList<String> paths = pictures(Color.RED, Color.GREEN, Color.BLUE);
        PicturesActivity_ pictures = open(paths);
        RecyclerView grid = (RecyclerView) pictures.findViewById(R.id.pictures_rv);
        // Tapping the grid child at index 2 opens the pager for a result with request code 10; its
        // title reads position/count.
        grid.getChildAt(2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(10, opened.requestCode);
        final PicturePagerActivity_ pager = Robolectric.buildActivity(PicturePagerActivity_.class, opened.intent).setup().get();
        assertEquals("2/3", pager.mTitleView.getText().toString());

        ((ViewPager) pager.findViewById(R.id.picturepager_vp)).setCurrentItem(2);
        assertEquals("3/3", pager.mTitleView.getText().toString());
        // The header's right button deletes the current picture. After the looper idles, two
        // pictures remain and the last one, 2/2, is shown.
        pager.findViewById(R.id.header_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2/2", pager.mTitleView.getText().toString());

        pager.finish();   // leaving the pager (Robolectric finishes no activity on back)
        // Result code 11 carries the remaining paths: the blue picture, the last one, is gone.
        assertEquals(11, shadowOf(pager).getResultCode());
        assertEquals(paths.subList(0, 2), shadowOf(pager).getResultIntent().getStringArrayListExtra("extra_img_path"));
        // Once the pager's result is fed back, the pictures screen shows 2 pictures in 3 cells,
        // one more than the pictures as before.
        shadowOf(pictures).receiveResult(opened.intent, 11, shadowOf(pager).getResultIntent());
        assertEquals(app.getString(R.string.app_title_pictrues, 2), pictures.mTitleView.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** An upload that ends without image ids leaves the upload button on for another try. */
    @Test
    public void uploadWithoutImageIdsCanBeTriedAgain() throws Exception {
        login("13800000005");
        PicturesActivity_ pictures = open(pictures(Color.RED));
        pictures.findViewById(R.id.header_right).performClick();
        // A task with an empty file list is marked succeeded and stored, so it ends with no image
        // ids.
        UploadTask task = new UploadTask("no ids", new ArrayList<FileInfo>());
        task.setSucceed(true);
        UploadTaskOperate.getInstance().add(task);
        // This sends the same broadcast action and task id extra that the screen listens for.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.talsania.cuotiben.upload").putExtra("extra_upload_task_id", task.getId()));
        // Idling the main looper delivers the broadcast before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pictures.findViewById(R.id.header_right).isEnabled());
    }
}
