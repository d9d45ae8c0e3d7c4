/*
 * Drives the app's start. The launcher intent resolves to the splash screen, which after about two
 * seconds starts the main screen with a version-check flag and finishes itself. The main screen
 * then shows an update dialog built from files placed in the server's apk folder. A second test
 * checks the take-photo button: it asks for the camera permission with request code 60, toasts an
 * error when the permission is denied, and opens the camera screen only once it is granted.
 */
package com.talsania.cuotiben.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbelix.dialogs.ObbelixDialog;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.ui.activities.MainActivity_;
import com.talsania.cuotiben.ui.activities.MyCameraActivity_;
import com.talsania.cuotiben.ui.activities.SplashActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsSplashThenMainWithVersionCheck() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talsania.cuotiben");
        assertEquals(SplashActivity_.class.getName(), launch.getComponent().getClassName());
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();

        // The two idle steps bracket the splash delay: nothing is started after 1.9 s, and the
        // main screen has been started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_check_version", false));
        assertTrue(splash.isFinishing());

        // the server offers a forced update: the dialog has no cancel and stays on back
        File apks = new File(server.dataDir(), "apk");
        apks.mkdirs();
        // The apk and its notes file share a base name; the notes text is what the dialog message
        // is compared with below.
        Files.write(new File(apks, "cuotiben-1.3.0.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(apks, "cuotiben-1.3.0.txt").toPath(), "1. faster\n2. fixes".getBytes(StandardCharsets.UTF_8));
        new File(apks, "cuotiben-1.3.0.must").createNewFile();
        Robolectric.buildActivity(MainActivity_.class, main).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The dialog may come later than the idled 300 ms, so the test polls until one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ObbelixDialog dialog = (ObbelixDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. faster\n2. fixes", ((TextView) dialog.findViewById(R.id.skin_dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.skin_dialog_left_btn).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void takePhotoOpensTheCameraOnlyWithItsPermission() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.main_take_photo_btn).performClick();
        // 60 is the request code the main screen asks the camera permission with; the denied
        // result is fed back under that same code.
        assertEquals(60, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(60, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_error), toast());
        assertFalse(isCamera(shadowOf(main).getNextStartedActivity())); // the permission dialog

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.main_take_photo_btn).performClick();
        assertTrue(isCamera(shadowOf(main).getNextStartedActivity()));
    }

    /**
     * True only for an intent whose component is the camera screen; a null intent, or one without
     * a component, counts as not the camera.
     */
    private static boolean isCamera(Intent intent) {
        return intent != null && intent.getComponent() != null && MyCameraActivity_.class.getName().equals(intent.getComponent().getClassName());
    }
}
