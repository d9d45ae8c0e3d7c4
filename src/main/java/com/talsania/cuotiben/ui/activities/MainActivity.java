/*
 * Home screen offering photo capture, the book list, and the user centre or login. afterViews acts
 * on two launch flags, either checking for an app update or jumping to the book list, and
 * onNewIntent reruns it when the activity is relaunched. onResume shows the user-centre entry only
 * while logged in, and Back must be pressed twice within 2 s to leave.
 */
package com.talsania.cuotiben.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.ApkUpdateMsg;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.managers.ApkDownloadManager;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.obbelix.utils.PermissionUtils;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	private long exitTime = 0;

	@ViewById(R.id.main_record_tv)
	protected TextView mRecordTextView;

	@Extra(Constants.EXTRA_CHECK_VERSION)
	protected boolean isNeedCheckVersion;

	@Extra(Constants.EXTRA_GOTO_RECORD_LIST)
	protected boolean isNeedGoToRecordList;

	@AfterViews
	protected void afterViews() {
		// The version check takes priority, so when both flags are set only it runs. Each flag is
		// cleared after use so that a later afterViews call does not repeat the action.
		if (isNeedCheckVersion) {
			checkApkVersion();
		} else if (isNeedGoToRecordList) {
			mGoHelper.gotoBookList(MainActivity.this, true);
			isNeedGoToRecordList = false;
		}
	}

	/**
	 * Runs on the UI thread 300 ms later. Only an available update is acted on, by showing the
	 * update dialog; the no-update and error callbacks do nothing.
	 */
	@UiThread(delay = 300)
	protected void checkApkVersion() {

		mApkDownloadManager.setOnUpdateListener(new ApkDownloadManager.OnUpdateListener() {
			@Override
			public void onUpdateNothing() {

			}

			@Override
			public void onReceiveUpdate(ApkUpdateMsg apkUpdateMsg) {
				showUpdateDialog(apkUpdateMsg);
			}

			@Override
			public void onUploadError() {

			}
		}).checkApkVersion();

		isNeedCheckVersion = false;

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// The new intent is stored before afterViews runs again, so a relaunch can trigger the
		// update check or the book-list jump.
		setIntent(intent);
		afterViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserCentreManager.isLogin()) {
			mRecordTextView.setVisibility(View.VISIBLE);
		} else {
			mRecordTextView.setVisibility(View.GONE);
		}
	}

	@Click(R.id.main_take_photo_btn)
	public void takePhotosClick() {

		// Opens the camera at once if the permission is already held; otherwise the answer arrives
		// in onRequestPermissionsResult.
		if (PermissionUtils.checkSelfPermission(MainActivity.this, Constants.ACTIVITY_REQUEST_CAMERA, Manifest.permission.CAMERA)) {
			mGoHelper.gotoCustomCamera(MainActivity.this);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the camera request whose first permission is CAMERA is handled here: the camera
		// opens if it was granted, and a toast is shown if not.
		if (requestCode == Constants.ACTIVITY_REQUEST_CAMERA && permissions.length > 0 && StringUtils.equals(permissions[0], Manifest.permission.CAMERA)) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mGoHelper.gotoCustomCamera(MainActivity.this);
			} else {
				ToastUtils.showCenter(R.string.camera_permission_error);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Click(R.id.main_open_wrong_btn)
	public void openWrongTopicClick() {
		mGoHelper.gotoBookList(MainActivity.this);
	}

	@Click(R.id.main_record_tv)
	public void openUserCentre() {
		if (UserCentreManager.isLogin()) {
			mGoHelper.gotoUserCentre(MainActivity.this);
		} else {
			// Login is started for a result so that loginResult can open the user centre once
			// login succeeds.
			mGoHelper.gotoLogin(MainActivity.this, Constants.ACTIVITY_REQUEST_MAIN_CODE);
		}
	}

	@OnActivityResult(Constants.ACTIVITY_REQUEST_MAIN_CODE)
	protected void loginResult(int resultCode) {

		if (resultCode == Constants.ACTIVITY_RESULTT_LOGIN_CODE) {
			mGoHelper.gotoUserCentre(MainActivity.this);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press shows a hint and stores the time, and a second press within 2000 ms
		// exits. For example, presses at 10,000 and 11,500 ms are 1,500 ms apart, so the second
		// one exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.showCenter(R.string.dialog_msg_want_exit);
			exitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

}
