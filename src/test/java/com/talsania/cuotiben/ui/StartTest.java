package com.talsania.cuotiben.ui;

import android.content.Intent;
import android.os.Looper;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.ui.activities.MainActivity_;
import com.talsania.cuotiben.ui.activities.SplashActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsSplashThenMainWithVersionCheck() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talsania.cuotiben");
        assertEquals(SplashActivity_.class.getName(), launch.getComponent().getClassName());
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_check_version", false));
        assertTrue(splash.isFinishing());
    }
}
