package com.talsania.cuotiben;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.network.URLConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server on a free port, the app's server setting pointed at it,
 * and a way to run the main looper until the answers (delivered on it) have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, tmp.newFolder("server"));
        server.setBuildStepMillis(0);
        URLConstants.HOST = "http://127.0.0.1:" + server.port();
        // PreferencesStore keeps the preferences in static fields, which outlive a test
        UserCentreManager.logout();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The device's media provider, which registers the file a camera is to write (here by the file's own uri):
     * starting a camera intent with MediaStore.EXTRA_OUTPUT asks it.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a 40x30 JPEG picture of the colour to the file, as a camera or the crop screen leaves one; gives the file. */
    protected static File writeJpeg(File file, int color) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A finger drag over the view from one height to another: down, ten moves a step apart, and up a step after the last. */
    protected static void drag(View view, float fromY, float toY, long stepMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * stepMillis, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** The text of the latest toast shown through ToastUtils (its own view), or null. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id._toast_content)).getText().toString();
    }

    /** Posts a form to the stub server as the app does and gives back the JSON answer. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLConstants.HOST + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return answer(c);
    }

    /** Uploads one picture for the user as the app does (multipart); gives the picture's id. */
    protected long upload(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLConstants.HOST + "/api/book/upload?token=" + token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"p.jpg\"; filename=\"p.jpg\"\r\n\r\n"
                    + "jpeg\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return answer(c).getJSONArray("response").getJSONObject(0).getLongValue("id");
    }

    private static JSONObject answer(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    /** Uploads one picture for the user and makes it a book on the server; gives the bookId. */
    protected long createBook(String token) throws Exception {
        return post("/api/book/create", "token=" + token + "&ids=[" + upload(token) + "]").getJSONObject("response").getLongValue("bookId");
    }

    /** Signs a user up on the server by SMS code and keeps the login in the app, as the login screen does. */
    protected String login(String phone) throws Exception {
        post("/api/user/code", "phoneNo=" + phone);
        JSONObject resp = post("/api/user/login", "phoneNo=" + phone + "&captcha=" + server.smsCode(phone));
        User user = JSON.toJavaObject(resp.getJSONObject("response"), User.class);
        user.setPhoneNum(phone);
        user.setIsLogin(true);
        UserCentreManager.login(user);
        return user.getToken();
    }
}
