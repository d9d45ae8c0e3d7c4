/*
 * Robolectric tests of the About and Feedback screens against the test server. The update check
 * first finds no newer apk. It then finds cuotiben-1.3.0.apk, written with a sibling text file
 * whose lines become the update dialog's message. Feedback is sent with text and pictures from the
 * select dialog's camera or gallery entry. A failed submit is forced by pointing URLConstants.HOST
 * at a closed port, and a later submit is then checked in the server's feedback directory.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About (version, update check) and feedback, as the user centre opens them. */
public class AboutFeedbackTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
        // The app's version is expected to be 1.2.0, shown through the app_version string.
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class,
                AboutActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals(about.getString(R.string.app_version, "1.2.0"),
                ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        about.findViewById(R.id.about_btn_checkUpdate).performClick();
        // Until the apk below is written, the server has no newer version, so the check ends in
        // the "nothing" toast.
        waitFor(() -> about.getString(R.string.toast_about_check_update_nothing).equals(toast()));

        // A newer apk and its notes file share a base name in the server's apk directory.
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
        // The notes file's lines are joined with "\n" in the dialog message.
        assertEquals("faster upload\nnew guide",
                ((TextView) dialog.findViewById(R.id.skin_dialog_message)).getText().toString());
    }

    /** Takes a picture through the select dialog's camera entry, as the system camera would answer; gives its bytes. */
    private byte[] takePicture(FeedbackActivity_ activity) throws Exception {
        activity.findViewById(R.id.feedback_btn_iv_add).performClick();
        // select_dialog_item_2 is the camera entry; the screen then starts ACTION_IMAGE_CAPTURE
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_item_2).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written where EXTRA_OUTPUT points, so RESULT_OK is sent with null data.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        writeJpeg(photo, Color.TRANSPARENT);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return Files.readAllBytes(photo.toPath());
    }

    @Test
    public void feedbackSendsTextAndThreePictures() throws Exception {
        // Camera permission is granted up front, so taking a picture starts the capture intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        FeedbackActivity_ activity = Robolectric.buildActivity(FeedbackActivity_.class,
                FeedbackActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // Submit stays disabled while the text is empty and enables once text is entered.
        assertFalse(activity.findViewById(R.id.feedback_btn_submit).isEnabled());
        ((EditText) activity.findViewById(R.id.feedback_et_input)).setText("the crop frame is too small");
        assertTrue(activity.findViewById(R.id.feedback_btn_submit).isEnabled());

        byte[][] photos = new byte[3][];
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // each second names its own file
            photos[i] = takePicture(activity);
        }
        // Three pictures reach the limit: the add button hides and the tip reads 3 of 3.
        assertFalse(activity.findViewById(R.id.feedback_btn_iv_add).isShown());
        assertEquals(activity.getString(R.string.user_centre_feedback_limit_tip, 3, 3),
                ((TextView) activity.findViewById(R.id.feedback_tv_pics_tip)).getText().toString());

        // The real host is saved, then HOST points at a port just taken and released, which
        // nothing listens on, so the submit fails.
        String server = URLConstants.HOST;
        try (ServerSocket free = new ServerSocket(0)) {
            URLConstants.HOST = "http://127.0.0.1:" + free.getLocalPort();
        }
        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> activity.getString(R.string.toast_network_error).equals(toast()));
        // After the network error the form stays shown for another try.
        assertTrue(activity.findViewById(R.id.feedback_layout).isShown());
        // Restoring the host lets the second submit reach the server.
        URLConstants.HOST = server;

        activity.findViewById(R.id.feedback_btn_submit).performClick();
        View succeed = activity.findViewById(R.id.feedback_succeed_layout);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the success view comes 700 ms later
            return succeed.isShown();
        });
        // On success the form is replaced by the success view.
        assertFalse(activity.findViewById(R.id.feedback_layout).isShown());

        File feedback = new File(this.server.dataDir(), "feedback");
        // The failed submit stored nothing, so exactly one feedback directory exists.
        assertEquals(1, feedback.list().length);
        File sent = feedback.listFiles()[0];
        assertEquals("the crop frame is too small",
                new String(Files.readAllBytes(new File(sent, "content.txt").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < 3; i++) {   // the photos as taken, not rewritten
            // Each picture is stored as image0, image1 and image2 in the order it was taken.
            assertArrayEquals(photos[i], Files.readAllBytes(new File(sent, "image" + i).toPath()));
        }
    }

    /** A picked picture that comes without a file path (here a file uri, which no provider answers) is sent too. */
    @Test
    public void pickedPictureWithoutAPathIsSent() throws Exception {
        FeedbackActivity_ activity = Robolectric.buildActivity(FeedbackActivity_.class,
                FeedbackActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_et_input)).setText("see the picture");
        File picture = writeJpeg(tmp.newFile("picked.jpg"), Color.TRANSPARENT);
        activity.findViewById(R.id.feedback_btn_iv_add).performClick();
        // select_dialog_item_1 is the gallery entry; its result carries a file uri as data.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_item_1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Thread.sleep(500);   // the copy is written in the background

        activity.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.feedback_succeed_layout).isShown();
        });
        // A non-empty image0 shows that the picked picture was copied and sent.
        assertTrue(new File(new File(server.dataDir(), "feedback").listFiles()[0], "image0").length() > 0);
    }
}
