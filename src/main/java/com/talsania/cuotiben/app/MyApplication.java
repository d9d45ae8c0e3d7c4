/*
 * Sets up the app process and turns custom push messages for logged-in users into local
 * notifications. attachBaseContext installs MultiDex first. onCreate then configures LogUtils,
 * registers a UmengMessageHandler whose custom-message callback calls handleMsg, and runs the
 * preference-version upgrade. handleMsg parses the JSON in msg.custom into a UserMessage, picks a
 * target activity from its sort value and posts a notification keyed by the message id.
 */
package com.talsania.cuotiben.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.talsania.cuotiben.BuildConfig;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.beans.UserMessage;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.common.JsonUtils;
import com.talsania.cuotiben.managers.PrefVersionManager;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.ui.activities.BookActivity_;
import com.talsania.cuotiben.ui.activities.WebActivity_;
import com.umeng.UMengManager;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.obbelix.application.BaseApplication;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.StringUtils;

/** 
 * @ClassName: MyApplication
 * @Description: Application
 */
public class MyApplication extends BaseApplication {

	/**
	 * Casts the context held by BaseApplication, so it relies on that context being this
	 * application object.
	 */
	public static MyApplication getApplication() {
		return (MyApplication) getContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.setParams(BuildConfig.APPLICATION_ID,
				BuildConfig.DEBUG);

		UMengManager.INSTANCE.init(this, new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				// A custom message is dropped unless a user is logged in and display_type is
				// exactly "custom"; notification-type messages go to the default handler
				// unchanged.
				if (UserCentreManager.isLogin()
						&& StringUtils.equals("custom",msg.display_type)) {
					handleMsg(context, msg);
				}
			}

			@Override
			public void dealWithNotificationMessage(Context context,
					UMessage uMessage) {
				super.dealWithNotificationMessage(context, uMessage);
			}
		});

		PrefVersionManager.INSTANCE.upgrade(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so classes in secondary dex files can be loaded before
		// onCreate and anything it touches.
		MultiDex.install(this);
	}

	private void handleMsg(Context context, UMessage msg) {
		try {
			UserMessage userMessage = JsonUtils
					.buildUserMsgCentreData(msg.custom);
			Intent intent = null;

			Bundle bundle = new Bundle();

			// Sort 1 and sort 2 both open BookActivity_; any other value opens WebActivity_ with
			// the message title as the page title.
			if (userMessage.getSort() == 1) {
				intent = new Intent(context, BookActivity_.class);
			} else if (userMessage.getSort() == 2) {
				intent = new Intent(context, BookActivity_.class);
			} else {
				intent = new Intent(context, WebActivity_.class);
				bundle.putString(Constants.EXTRA_WEB_TITLE,
						userMessage.getTitle());
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putLong(Constants.EXTRA_MSGID, userMessage.getMessageId());
			intent.putExtras(bundle);
			// The message id, cast to int, is the request code, so each message gets its own
			// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same id arrives
			// again.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) userMessage.getMessageId(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContentTitle(userMessage.getTitle())
					.setContentText(userMessage.getIntro())
					.setTicker(
							userMessage.getTitle() + "\n"
									+ userMessage.getIntro())
					.setOngoing(false).setAutoCancel(true)
					.setSmallIcon(R.drawable.logo)
					.setContentIntent(pendingIntent);

			Notification notification = builder.build();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The tag is the message id and the numeric id is shared, so each message shows as its
			// own notification and a repeat of an id replaces the earlier one.
			notificationManager.notify(
					String.valueOf(userMessage.getMessageId()),
					Constants.PUSH_NOTIFICATION_ID, notification);
			UTrack.getInstance(context).trackMsgClick(msg);// 自定义消息的点击统计
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}
}
