/*
 * Home screen: it shows an upload-success toast when launched with the MAIN_IS_SHOW_TIP extra, and
 * on every resume relabels the record link by login state. The camera button sets up the camera
 * engine with a callback that opens the photo list, and the record link opens InfoActivity only
 * for a logged-in user.
 */
package com.talsania.cuotiben.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.ActivitiesManager;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.tools.T;
import com.wellazo.camera.CameraEnginManager;
import com.wellazo.camera.common.CameraEnginCustom;
import com.wellazo.camera.common.CameraSetting;

public class MainActivity extends BaseActivity {

	/**
	 * Holds the login state checked at the last onResume; openWrongTopicClick reads it.
	 */
	private boolean isHaveRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_old);

		// 是否是上传成功后跳转过来的
		if (this.getIntent().getBooleanExtra(Constans.MAIN_IS_SHOW_TIP, false)) {
			T.showUploadOkCenterToast();
		}
	}

	@Override
	protected boolean isUpdate() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView tvRecord = (TextView) findViewById(R.id.main_tv_record);
		// Checked on each resume, so returning from login immediately turns the text into the
		// underlined record link.
		if (UserManage.getInstance().judgeUserLogin()) {
			tvRecord.setText(Html.fromHtml("<u>错题本记录</u>"));
			tvRecord.setVisibility(View.VISIBLE);
			isHaveRecord = true;
		} else {
			isHaveRecord = false;
			tvRecord.setText("错题整理后发送至邮箱");
			tvRecord.setVisibility(View.VISIBLE);
		}

	}

	public void takePhotosClick(View view) {
		// The engine is initialised before each capture; its finish callback casts the given
		// context to an Activity to open the photo list.
		CameraEnginManager.INSTANCE.init(new CameraEnginCustom() {
			@Override
			public void finishCameraLib(Context context, Intent intent) {
				ActivitiesManager.fromCameraToPhotoList((Activity) context);
			}
		}, new CameraSetting());
		CameraEnginManager.INSTANCE.takePicture(this);
	}

	public void openWrongTopicClick(View view) {
		// When no user was logged in at the last resume, the tap does nothing.
		if (isHaveRecord) {
			Intent i = new Intent(this, InfoActivity.class);
			this.startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
