/*
 * Shows the about screen with the app version and lets the user check for a newer APK. A loading
 * dialog stays up while the check runs, then a toast or an update dialog shows the result.
 */
package com.talsania.cuotiben.ui.activities.user;

import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.ApkUpdateMsg;
import com.talsania.cuotiben.managers.ApkDownloadManager;
import com.talsania.cuotiben.ui.activities.BaseActivity;
import com.obbelix.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewById(R.id.about_app_version)
    protected TextView appVersion;

    @AfterViews
    protected void afterViews() {
        mTitleView.setText(getString(R.string.app_title_user_about));
        // The version text is the fixed string 1.2.0 formatted into the app_version resource.
        appVersion.setText(getString(R.string.app_version, "1.2.0"));
    }

    @Click(R.id.about_btn_checkUpdate)
    protected void btnCheckUpdateClick() {
        showLoadingDialog();
        // The listener is set before checkApkVersion starts the check. Every outcome first
        // dismisses the loading dialog, then either reports a network error, reports no update, or
        // shows the update dialog.
        mApkDownloadManager.setOnUpdateListener(new ApkDownloadManager.OnUpdateListener() {
            @Override
            public void onUploadError() {
                cancelLoadingDialog();
                ToastUtils.showCenter(R.string.toast_network_error);
            }

            @Override
            public void onUpdateNothing() {
                cancelLoadingDialog();
                ToastUtils.showCenter(R.string.toast_about_check_update_nothing);
            }

            @Override
            public void onReceiveUpdate(ApkUpdateMsg apkUpdateMsg) {
                cancelLoadingDialog();
                showUpdateDialog(apkUpdateMsg);
            }
        }).checkApkVersion();
    }
}
