package com.talsania.cuotiben.ui.activities.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.dialogs.ObbelixDialog;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.network.URLConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About (version, update check) and feedback, as the user centre opens them. */
public class AboutFeedbackTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class,
                AboutActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals(about.getString(R.string.app_version, "1.2.0"),
                ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        about.findViewById(R.id.about_btn_checkUpdate).performClick();
        waitFor(() -> about.getString(R.string.toast_about_check_update_nothing).equals(toast()));

        File apk = new File(server.dataDir(), "apk/cuotiben-1.3.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(apk.getParentFile(), "cuotiben-1.3.0.txt").toPath(),
                Arrays.asList("faster upload", "new guide"), StandardCharsets.UTF_8);
        about.findViewById(R.id.about_btn_checkUpdate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ObbelixDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.dialog_title_update),
                ((TextView) dialog.findViewById(R.id.skin_dialog_title)).getText().toString());
        assertEquals("faster upload\nnew guide",
                ((TextView) dialog.findViewById(R.id.skin_dialog_message)).getText().toString());
    }

    /** The device's media provider, which registers the file a camera is to write (here by the file's own uri). */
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

    /** Takes a picture through the select dialog's camera entry, as the system camera would answer. */
    private void takePicture(FeedbackActivity_ activity) throws Exception {
        activity.findViewById(R.id.feedback_btn_iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_item_2).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void feedbackSendsTextAndThreePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        FeedbackActivity_ activity = Robolectric.buildActivity(FeedbackActivity_.class,
                FeedbackActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertFalse(activity.findViewById(R.id.feedback_btn_submit).isEnabled());
        ((EditText) activity.findViewById(R.id.feedback_et_input)).setText("the crop frame is too small");
        assertTrue(activity.findViewById(R.id.feedback_btn_submit).isEnabled());

        takePicture(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // each second names its own file
        takePicture(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        takePicture(activity);
        assertFalse(activity.findViewById(R.id.feedback_btn_iv_add).isShown());
        assertEquals(activity.getString(R.string.user_centre_feedback_limit_tip, 3, 3),
                ((TextView) activity.findViewById(R.id.feedback_tv_pics_tip)).getText().toString());

        String server = URLConstants.HOST;
        try (ServerSocket free = new ServerSocket(0)) {
            URLConstants.HOST = "http://127.0.0.1:" + free.getLocalPort();
        }
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> activity.getString(R.string.toast_network_error).equals(toast()));
        assertTrue(activity.findViewById(R.id.feedback_layout).isShown());
        URLConstants.HOST = server;

        activity.findViewById(R.id.feedback_btn_submit).performClick();
        View succeed = activity.findViewById(R.id.feedback_succeed_layout);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the success view comes 700 ms later
            return succeed.isShown();
        });
        assertFalse(activity.findViewById(R.id.feedback_layout).isShown());

        File feedback = new File(this.server.dataDir(), "feedback");
        assertEquals(1, feedback.list().length);
        File sent = feedback.listFiles()[0];
        assertEquals("the crop frame is too small",
                new String(Files.readAllBytes(new File(sent, "content.txt").toPath()), StandardCharsets.UTF_8));
        for (String name : new String[]{"image0", "image1", "image2"}) {
            assertTrue(name, new File(sent, name).length() > 0);
        }
    }
}
