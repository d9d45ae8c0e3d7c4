package com.talsania.cuotiben;

import android.os.Looper;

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
    }

    @After
    public void stopServer() {
        server.stop();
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

    /** Posts a form to the stub server as the app does and gives back the JSON answer. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLConstants.HOST + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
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
