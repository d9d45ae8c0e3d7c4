/*
 * Keeps a static, insertion-ordered list of activities and the most recently added one, plus
 * navigation helpers that start a target activity and finish the caller. Activities register
 * through add and unregister through remove. The private clear methods finish every listed
 * activity that comes before a chosen one. They walk a copy of the list because clearAty removes
 * entries while the loop runs.
 */
package com.talsania.cuotiben.app;

import android.app.Activity;
import android.content.Intent;

import com.talsania.cuotiben.activities.LoginActivity;
import com.talsania.cuotiben.activities.MainActivity;
import com.talsania.cuotiben.activities.ModifyEmailActivity;
import com.talsania.cuotiben.activities.PhotoListActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesManager {
	private static List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * Set only by add, so it names the last activity added; remove does not reset it.
	 */
	private static Activity currentAty;

	public static void add(Activity aty) {
		mActivities.add(aty);
		currentAty = aty;
	}

	public static void remove(Activity aty) {
		mActivities.remove(aty);
	}

	private static void clearAty(Activity aty) {
		remove(aty);
		if (!aty.isFinishing()) {
			aty.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	private static void clearAllAty() {
		// 遍历副本，因为clearAty会从列表中移除
		for (Activity aty : new ArrayList<Activity>(mActivities)) {
			clearAty(aty);
		}
	}

	/**
	 * 结束当前Activity之前的所有Activity
	 */
	private static void clearAllAtyExceptCurrent() {
		// Stops at the first match, so later activities survive: with [A, B, C] and current B,
		// only A is finished; if current is not listed, all are finished.
		for (Activity aty : new ArrayList<Activity>(mActivities)) {
			if (aty == currentAty) {
				break;
			} else {
				clearAty(aty);
			}
		}
	}

	/**
	 * 结束指定Activity之前的所有Activity
	 */
	private static void clearAllAtyExceptOne(Activity aty) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity == aty) {
				break;
			} else {
				clearAty(activity);
			}
		}
	}

	/**
	 * 结束指定类型Activity之前的所有Activity
	 */
	private static void clearAllAtyExceptOne(Class clazz) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			// Matches the exact runtime class, so a subclass of clazz does not stop the loop.
			if (activity.getClass().equals(clazz)) {
				break;
			} else {
				clearAty(activity);
			}
		}
	}

	/**
	 * 去首页
	 * @param aty
	 */
	public static void gotoMainActivity(Activity aty) {
		Intent i = new Intent( aty, MainActivity.class);
		//清除首页之上的Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(i);
		if (!aty.isFinishing()) {
			aty.finish();
		}
	}
	
	/**
	 * 去首页
	 * @param aty
	 */
	public static void gotoMainActivity(Activity aty, boolean isShowTip) {
		Intent i = new Intent( aty, MainActivity.class);
		//清除首页之上的Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(Constans.MAIN_IS_SHOW_TIP, isShowTip);
		aty.startActivity(i);
		if (!aty.isFinishing()) {
			aty.finish();
		}
	}

	public static void gotoModifyEmailAndSend(LoginActivity loginActivity) {
		Intent i = new Intent(loginActivity, ModifyEmailActivity.class);
		i.putExtra(Constans.LOGIN_INPUT_EMAIL, true);
		loginActivity.startActivity(i);
	}
	
	public static void fromCameraToPhotoList(Activity cameraActivity) {
		Intent i = new Intent(cameraActivity, PhotoListActivity.class);
		cameraActivity.startActivity(i);
		if (!cameraActivity.isFinishing()) {
			cameraActivity.finish();
		}
	}

}
