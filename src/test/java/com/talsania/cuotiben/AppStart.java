package com.talsania.cuotiben;

import android.app.Activity;
import android.content.Intent;

import com.talsania.cuotiben.network.URLConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its users do here: the stub server on this machine (port 8080 unless
 * -Dport=N), then the launcher activity of the manifest under Robolectric, following each screen
 * the app opens by itself and printing it. Run with `mvn -Pstart test` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 8080), new File("stub-data"));
        URLConstants.HOST = "http://127.0.0.1:" + server.port();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = show(intent);
            for (int i = 0; i < 5; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                activity = show(next);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("screen: " + type.getName());
        return controller.get();
    }
}
