/*
 * Tests the update path from the version-check dialog through DownalodFileService's download, MD5
 * check and notifications to the install intent, plus the broadcast receiver that installs from a
 * tapped notification. Before each test, the ApkDownloadManager_ singleton is reset, the app's own
 * package gets APP_SIGNATURE and a fresh apk is placed in the server's apk folder.
 * startMainWithVersionCheck must come before tapOkAndRunDownload, because the service is started
 * only by the dialog's OK. The receiver tests use declareArchive to state an archive's package and
 * signer, and an archive that differs in either starts no install.
 */
package com.talsania.cuotiben.managers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.obbelix.dialogs.ObbelixDialog;
import com.obbelix.utils.MD5Utils;
import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.services.DownalodFileService;
import com.talsania.cuotiben.ui.activities.MainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {

    /** Its own bytes each run: a download of the same file (same md5 name) from another test stays on the shared storage. */
    private final byte[] APK = ("cuotiben 1.3.0 package " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    /**
     * Set both as the app's own signature and as the signer of archives that should pass, so that
     * the receiver sees a matching pair.
     */
    private static final Signature APP_SIGNATURE = new Signature("3082aa01");

    private Application app;
    private File apk;

    @Before
    public void offerUpdate() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singleton bean outlives a test; the app has a single application context
        ReflectionHelpers.setStaticField(ApkDownloadManager_.class, "instance_", null);
        // The package manager's record of this app gets APP_SIGNATURE, giving the receiver a
        // signer to compare archives against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{APP_SIGNATURE};
        File dir = new File(server.dataDir(), "apk");
        dir.mkdirs();
        // The file on the server keeps a release-style name, while the downloaded copy is named by
        // its MD5 instead.
        apk = new File(dir, "cuotiben-1.3.0.apk");
        Files.write(apk.toPath(), APK);
    }

    @Test
    public void forcedUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        // Right after the start, the progress notification reads 0% and is flagged ongoing.
        tapOkAndRunDownload(startMainWithVersionCheck());
        Notification progress = notification();
        assertEquals(app.getString(R.string.notifi_msg_updating, "0%"), progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The install is started on the application rather than on an activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File downloaded = assertInstallOf(shadowOf(app).getNextStartedActivity());
        assertArrayEquals(APK, Files.readAllBytes(downloaded.toPath()));
        // The saved name is the MD5 of the server's apk plus .apk, which is why APK holds
        // different bytes on each run.
        assertEquals(MD5Utils.getFileMD5String(apk) + ".apk", downloaded.getName());
        assertEquals(app.getString(R.string.toast_apk_download_success), toast());

        // tapping the done notification: the receiver installs this app's own update
        Notification done = notification();
        assertEquals(app.getString(R.string.notifi_msg_update_success), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Declares the downloaded file as this app's package with its signer, so the receiver
        // accepts it.
        declareArchive(downloaded, app.getPackageName(), APP_SIGNATURE);
        // Sending the done notification's PendingIntent broadcasts to the receiver, and idling the
        // looper delivers it.
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallOf(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void receiverRefusesAnotherPackageOrSigner() throws Exception {
        File file = new File(app.getFilesDir(), "other.apk");
        Files.write(file.toPath(), APK);
        // The notification action is broadcast directly, with the file's path in
        // extra_download_result.
        Intent tap = new Intent("com.talsania.cuotiben.notification").setPackage(app.getPackageName())
                .putExtra("extra_download_result", file.getAbsolutePath());

        // First the package name differs, so no install may start.
        declareArchive(file, "com.example.other", APP_SIGNATURE);
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Then the package matches but the signer differs, and again nothing starts.
        declareArchive(file, app.getPackageName(), new Signature("3082bb02"));
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badMd5IsRefusedAndTheNextTryDownloadsAgain() throws Exception {
        // the server's answer arrives damaged: its bytes no longer match the offered MD5
        File damaged = new File(server.dataDir(), "files/" + MD5Utils.getFileMD5String(apk) + ".apk");
        damaged.getParentFile().mkdirs();
        // Only the first 10 bytes of APK are kept, at the path named by the MD5 of the full apk.
        Files.write(damaged.toPath(), Arrays.copyOf(APK, 10));

        tapOkAndRunDownload(startMainWithVersionCheck());
        waitFor(() -> app.getString(R.string.toast_apk_download_failure).equals(toast()));
        Notification failed = notification();
        assertEquals(app.getString(R.string.notifi_msg_update_error), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The failure notification carries no content intent, so no install can follow from it.
        assertNull(failed.contentIntent);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the damaged file gone, the second try downloads afresh and installs the full bytes,
        // so nothing from the failed try is kept as a finished download.
        damaged.delete();
        tapOkAndRunDownload(startMainWithVersionCheck());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(APK, Files.readAllBytes(assertInstallOf(shadowOf(app).getNextStartedActivity()).toPath()));
    }

    /** Main as the splash screen opens it; its check (after 300 ms) shows the update dialog. */
    private ObbelixDialog startMainWithVersionCheck() throws Exception {
        // The extra_check_version extra makes Main run the version check, as the splash screen
        // asks for it.
        Robolectric.buildActivity(MainActivity_.class,
                new Intent(app, MainActivity_.class).putExtra("extra_check_version", true)).setup();
        // The latest dialog is remembered first, so the wait can tell the new update dialog apart
        // from any dialog left over from earlier.
        final Object before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Idling 300 ms lets the delayed check run, and the wait then covers the server round trip
        // until the dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (ObbelixDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's OK and runs the download service the app starts. */
    private void tapOkAndRunDownload(ObbelixDialog dialog) {
        // The right button is the dialog's OK, and it starts the download service.
        dialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownalodFileService.class.getName(), start.getComponent().getClassName());
        // called directly: the controller's startCommand idles the main looper, where a quick download may already finish
        Robolectric.buildService(DownalodFileService.class, start).create().get().onStartCommand(start, 0, 1);
    }

    private Notification notification() {
        // The progress, done and failure states are each read from notification id 0 at different
        // moments, each post replacing the one before.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** What the platform's parser reports for the file (Robolectric reads no certificates). */
    private void declareArchive(File file, String packageName, Signature signature) {
        // Builds the PackageInfo that the package manager will report for this file path.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    /**
     * Asserts a VIEW intent with the package-archive MIME type and returns the file named by the
     * path of its data URI.
     */
    private static File assertInstallOf(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        return new File(install.getData().getPath());
    }
}
