/*
 * Lets the user confirm or change an email address and, when a photo list arrives in the launching
 * Intent, uploads those photos once the address is settled. Clicking OK runs modifyEmail:
 * checkEmail validates the field and stores the trimmed text in email. An unchanged address skips
 * the server, and a changed one is posted with an HMAC signature and saved locally on success.
 * gotoUpload then hands the photo list to UploadPhotosService and shows a loading dialog, and
 * MyUploadReceiver, registered in onCreate and unregistered in onDestroy, dismisses that dialog
 * and reacts to the service's status broadcast. Whether to upload at all is decided by
 * isNeedOnlyModifyEmail from the presence of a book id extra, not by the photo list.
 */
package com.talsania.cuotiben.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.ActivitiesManager;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.entity.ServerCommonBack;
import okhttp.callback.JsonCallback;
import com.talsania.cuotiben.net.Urls;
import com.talsania.cuotiben.services.UploadPhotosService;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.tools.HMAC;
import com.talsania.cuotiben.tools.MapSort;
import com.talsania.cuotiben.tools.ParamtersQueryString;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;
import com.talsania.cuotiben.widgets.MyAlertDialogManage;
import okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 输入或修改邮箱地址<br>
 * 带有待发送错题列表时,确认邮箱后上传错题;<br>
 * 仅修改邮箱时,只把新邮箱保存到服务器和本地.<br>
 */
public class ModifyEmailActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<String> sendPhotosList;
	/**
	 * Book id from the Intent, or -200 when the extra is absent; any other value switches the
	 * screen to save-only mode (see isNeedOnlyModifyEmail).
	 */
	private int bookId;
	private MyUploadReceiver uploadReceiver;
	private LocalBroadcastManager manager;
	private EditText mEtMail;
	/**
	 * Loading dialog created only by gotoUpload; the retry methods and the upload receiver show or
	 * dismiss this same instance, so they assume an upload was already started from this screen.
	 */
	private Dialog mDialog;

	/** 用户输入的email */
	private String email;
	/** 本地存储的email */
	private String oldEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_email);

		TextView barTitle = (TextView) findViewById(R.id.bar_tv_title);
		TextView mEmailTip = (TextView) findViewById(R.id.email_tv_tip);
		TextView tvOK = (TextView) findViewById(R.id.modify_email_tv_ok);

		// A non-null list means the screen was opened to send photos, e.g. 5 photos give the tip
		// 5道错题将发送到您的邮箱; PhotoListActivity passes it without a book id, so those launches keep
		// bookId at -200 and upload after the email step.
		sendPhotosList = getIntent().getStringArrayListExtra(Constans.PHOTOLIST_TO_ModifyEmail);
		if (sendPhotosList != null) {
			barTitle.setText("发送");
			mEmailTip.setVisibility(View.VISIBLE);
			mEmailTip.setText(sendPhotosList.size() + "道错题将发送到您的邮箱");
		} else {
			barTitle.setText("修改邮箱");
		}

		bookId = getIntent().getIntExtra(Constans.DETAIL_BOOKID, -200);

		findViewById(R.id.bar_tv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wantClose();
					}
				});

		// 邮箱实例
		mEtMail = (EditText) findViewById(R.id.email_et);

		// ok按钮背景颜色显示
		mEtMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// checkEmail also refreshes the email field on every edit, so the button
				// background and the stored value follow the text.
				if (checkEmail()) {
					tvOK.setBackgroundResource(R.drawable.shape_modify_email_btn_bg_available);
				} else {
					tvOK.setBackgroundResource(R.drawable.shape_modify_email_btn_bg_disabled);
				}
			}
		});

		// 显示本地存储邮箱
		oldEmail = UserCentreManager.getEmail();
		if (StringUtils.isNotEmpty(oldEmail)) {
			mEtMail.setText(oldEmail);
		}
		// Puts the cursor after the prefilled address, or at 0 when nothing was stored.
		mEtMail.setSelection(mEtMail.getText().toString().length());

		// 注册上传照片广播
		uploadReceiver = new MyUploadReceiver();
		// 注册广播
		manager = LocalBroadcastManager.getInstance(this);
		// Registered before any upload can start; onDestroy unregisters it through the same
		// manager instance.
		manager.registerReceiver(uploadReceiver, new IntentFilter(
				Constans.ACTION_RECEIVE_UPLOADMSG));

		tvOK.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.unregisterReceiver(uploadReceiver);
	}

	private void modifyEmail() {
		// Must run first: it fills email from the field, which the comparison and the request
		// below read.
		if (checkEmail()) {
			// 验证是否登录
			String token = UserManage.getInstance()
					.judgeUserLoginAndReturnToken();
			if (StringUtils.isNotEmpty(token)) {
				if (email.equalsIgnoreCase(oldEmail)) {
					gotoUpload();
					// 邮箱未做改变
					notificationModifyEmailResult(false);
				} else {
					// 请求服务器更新邮箱信息
					Map<String, String> params = new TreeMap<>();
					params.put("mail", email);
					params.put("token", token);
					// Millisecond timestamp sent as a decimal string.
					params.put("unixTime", System.currentTimeMillis() + "");
					params.put("version", "1000000");
					params.put("device", "android");
					// Keys are reordered through MapSort before the query string is built; the
					// signature entry is added only after signing, so the signed string holds the
					// five fields above and not the signature itself.
					params = MapSort.sortMapByKeyDesc(params);
					// 对发送参数签名
					params.put("signature", HMAC.encryptHMAC(
							ParamtersQueryString.buildQueryString(params),
							"YOUR_HMAC_SECRET"));

					OkHttpUtils.post().url(Urls.updateMail()).params(params)
							.build()
							.execute(new JsonCallback<ServerCommonBack>(ServerCommonBack.class) {
								@Override
								public void onError(Call call, Exception e) {
									ToastUtils.showCenter("网络异常,更新失败,请重试");
								}

								@Override
								public void onResponse(ServerCommonBack response) {
									// Status 0 is the only success; the new address is saved
									// locally and in oldEmail, so a second click with the same
									// text is treated as unchanged.
									if (response.getStatus() == 0) {
										UserCentreManager.updateMail(email);
										oldEmail = email;
										// 邮箱更新成功
										gotoUpload();
										notificationModifyEmailResult(true);
									} else {
										String msg = response.getMsg();
										// Non-zero status: with no server message only the code is
										// passed on, otherwise code and message go to the
										// inherited handlers.
										if (TextUtils.isEmpty(msg)) {
											handleStatus(response.getStatus());
										} else {
											handleStatusWithMsg(
													response.getStatus(), msg);
										}
									}
								}
							});
				}
			} else {
				ToastUtils.showCenter("请登录后操作");
			}
		} else {
			ToastUtils.showCenter("您的邮箱格式错误,请重新输入");
		}
	}

	private void gotoUpload() {
		// Save-only mode never starts the service and never creates mDialog.
		if (!isNeedOnlyModifyEmail()) {
			// 确认邮箱地址无误,执行上传操作,并弹出等待框
			Intent i = new Intent(this, UploadPhotosService.class);
			i.putStringArrayListExtra(Constans.UPLOAD_PHOTOLIST, sendPhotosList);
			startService(i);
			// A new dialog is built on each call and replaces the reference in mDialog.
			mDialog = MyAlertDialogManage.loadingDialog(this);
			mDialog.show();
		}
	}

	private void notificationModifyEmailResult(boolean isModify) {
		// Only save-only mode reports here; in photo mode feedback comes from the loading dialog
		// and the upload broadcasts.
		if (isNeedOnlyModifyEmail()) {
			if (isModify) {
				ToastUtils.showCenter("邮箱更改成功");
				// A real change closes the screen; an unchanged address leaves it open for another
				// edit.
				wantClose();
			} else {
				ToastUtils.showCenter("您输入的邮箱未做改变");
			}
		}
	}

	/**
	 * 重试 上传失败图片
	 */
	private void gotoUploadFailurePics() {
		Intent i = new Intent(this, UploadPhotosService.class);
		// Flag asks the service to retry the failed pictures rather than take a new list; mDialog
		// must already exist from an earlier gotoUpload.
		i.putExtra(Constans.SERVER_UPLOAD_FAILURE_PICS, true);
		startService(i);
		mDialog.show();
	}

	/**
	 * 跳转到主界面
	 */
	private void gotoMainActivity() {
		ActivitiesManager.gotoMainActivity(this, true);
	}

	/**
	 * 邮箱验证规则
	 */
	private boolean checkEmail() {
		boolean ret = false;
		// Side effect: stores the trimmed text in email, which modifyEmail reads right after this
		// returns.
		email = mEtMail.getText().toString().trim();
		// email格式:字母/数字/下划线@字母/数字.字母
		if (email
				.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * true~不需要调用上传接口,仅保存用户输入的邮箱信息<br/>
	 * false~需要上传照片
	 */
	private boolean isNeedOnlyModifyEmail() {
		boolean ret = false;
		// -200 is the default used when the book id extra is missing, so any supplied id, even 0,
		// selects save-only mode.
		if (bookId != -200) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_email_tv_ok:
			// 点击后发送邮箱地址到服务器,并处理相关返回结果
			modifyEmail();
			break;
		}
	}

	/**
	 * 重试 请求服务器创建错题本
	 */
	private void gotoReTryRequestServerCreatBook() {
		Intent i = new Intent(this, UploadPhotosService.class);
		// Sends the same retry flag as gotoUploadFailurePics, so the service receives an identical
		// Intent from both prompts.
		i.putExtra(Constans.SERVER_UPLOAD_FAILURE_PICS, true);
		startService(i);
		mDialog.show();
	}

	private class MyUploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Action is compared ignoring case, on top of the filter that already limits delivery
			// to this action.
			if (intent
					.getAction()
					.equalsIgnoreCase(
							Constans.ACTION_RECEIVE_UPLOADMSG)) {
				// A missing status reads as 0; a status outside the four handled codes changes
				// nothing and leaves the dialog as it is.
				int status = intent.getIntExtra(Constans.UPLOAD_STATUS, 0);
				switch (status) {
				case Constans.UPLOAD_STATUS_CODE_CREATE_BOOK_ERROR:
					// 创建错题本失败
					mDialog.dismiss();
					// Retry restarts the service and reshows the same loading dialog; cancel only
					// closes the prompt and leaves the user on this screen.
					MyAlertDialogManage.showDialog(ModifyEmailActivity.this,
							"创建错题本失败,您要重试吗?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoReTryRequestServerCreatBook();
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					break;

				case Constans.UPLOAD_STATUS_CODE_FAILURE:
					// 其他上传失败的情况
					mDialog.dismiss();
					MyAlertDialogManage.showDialog(ModifyEmailActivity.this,
							"上传失败,您要重试吗?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoUploadFailurePics();
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					break;

				case Constans.UPLOAD_STATUS_CODE_OK:
					mDialog.dismiss();
					// Success closes the loading dialog and leaves for the main screen.
					gotoMainActivity();
					break;

				case Constans.UPLOAD_STATUS_CODE_NET_ERROR:
					// 网络异常
					mDialog.dismiss();
					ToastUtils.showCenter("网络被吓瘫痪了,请重试.");
					break;
				}
			}

		}
	}
}
