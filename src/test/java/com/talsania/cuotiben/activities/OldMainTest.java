/*
 * Covers MainActivity's record text and what tapping it does, logged in and logged out, and the
 * update check that main runs when it starts. The update tests lay out files under the test
 * server's data directory before main starts: an apk, and optionally a .txt whose text appears in
 * the dialog message and a .must file that hides the cancel button. Each update test then waits
 * for the dialog, taps OK and follows the download through to the install intent, or to the
 * failure toast and the removed notification.
 */
package com.talsania.cuotiben.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talsania.cuotiben.AppTestCase;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.tools.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older MainActivity: login state text, photo and records; and its update check (BaseActivity). */
public class OldMainTest extends AppTestCase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loggedOutShowsTheMailTextAndNoRecords() {
        MainActivity main = start();
        TextView record = (TextView) main.findViewById(R.id.main_tv_record);
        assertEquals("错题整理后发送至邮箱", record.getText().toString());
        // Logged out, tapping the record text starts no activity.
        record.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInRecordsOpenTheList() throws Exception {
        // Logging in before main is built means main already reads the logged-in state when it is
        // created.
        login("13800000002");
        MainActivity main = start();
        TextView record = (TextView) main.findViewById(R.id.main_tv_record);
        assertEquals("错题本记录", record.getText().toString());
        record.performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOfferDownloadsAndInstallsTheApk() throws Exception {
        // app-2.apk is placed where the server offers it.
        File apk = new File(server.dataDir(), "apk/app-2.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
        // The .txt file beside the apk supplies the line that follows the first line of the dialog
        // message.
        Files.write(new File(server.dataDir(), "apk/app-2.txt").toPath(), "修复问题".getBytes(StandardCharsets.UTF_8));
        // An earlier 1.apk already sits in the save folder. The bytes read back from the install
        // intent show that the new download is installed, not this file.
        Files.write(new File(FileUtils.getInst().getapkSavePath(), "1.apk").toPath(), "an earlier update".getBytes(StandardCharsets.UTF_8));

        final MainActivity main = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新\n修复问题\n", shadowOf(dialog).getMessage().toString());
        // An update that is not forced keeps its cancel button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data is a file path, which is read back to prove that the
        // downloaded bytes were saved.
        File saved = new File(install.getData().getPath());
        assertEquals("apk bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedDownloadClosesTheWaitAndTheNotification() throws Exception {
        File apk = new File(server.dataDir(), "apk/app-4.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // Emptying the save folder leaves no earlier download that could be installed in place of
        // a fresh one.
        FileUtils.getInst().delete(FileUtils.getInst().getapkSavePath());
        MainActivity main = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(apk.delete());   // gone from the server: the download fails
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
        // After the click, the latest dialog is the wait dialog, and the test waits for it to
        // close.
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals("新版本下载失败", toast());
        // Notification id 168 must be gone once the download has failed.
        assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(168));
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        File apk = new File(server.dataDir(), "apk/app-3.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // The empty .must marker beside app-3.apk makes the offer forced.
        new File(server.dataDir(), "apk/app-3.must").createNewFile();
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }
}
