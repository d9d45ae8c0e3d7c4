/*
 * Shows text in a Toast with a custom layout, using one Toast and one inflated view that are
 * shared by every call. Each public overload resolves a string resource if needed and passes
 * position and length to showMsg. showMsg creates the view and its TextView on first use, then
 * only changes the text. The application context from BaseApplication has to be available before
 * the first call.
 */
package com.obbelix.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelix.R;
import com.obbelix.application.BaseApplication;

public class ToastUtils {

	private ToastUtils() {
	}

	/**
	 * Created lazily and then reused; every show call reconfigures this same object.
	 */
	private static Toast mToast;
	private static View mToastView;
	private static TextView mToastContentTxt;

	public static void show(int msgId) {
		show(BaseApplication.getContext().getString(msgId));

	}

	public static void show(String msg) {
		showMsg(msg, Gravity.BOTTOM, Toast.LENGTH_SHORT);
	}

	public static void showLong(int msgId) {
		showLong(BaseApplication.getContext().getString(msgId));

	}

	public static void showLong(String msg) {
		showMsg(msg, Gravity.BOTTOM, Toast.LENGTH_LONG);
	}

	public static void showCenter(int msgId) {
		showCenter(BaseApplication.getContext().getString(msgId));
	}

	public static void showCenter(String msg) {
		showMsg(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
	}

	public static void showCenterLong(int msgId) {
		showCenterLong(BaseApplication.getContext().getString(msgId));
	}

	public static void showCenterLong(String msg) {
		showMsg(msg, Gravity.CENTER, Toast.LENGTH_LONG);
	}

	public static void showTop(int msgId) {
		showTop(BaseApplication.getContext().getString(msgId));
	}

	public static void showTop(String msg) {
		showMsg(msg, Gravity.TOP, Toast.LENGTH_SHORT);
	}

	public static void showTopLong(int msgId) {
		showTopLong(BaseApplication.getContext().getString(msgId));
	}

	public static void showTopLong(String msg) {
		showMsg(msg, Gravity.TOP, Toast.LENGTH_LONG);
	}

	/**
	 * @param msg
	 *            要显示的消息
	 * @param gravity
	 *            显示的位置
	 * @param duration
	 *            显示时长。0为短时间，1为长时间
	 */
	private static void showMsg(String msg, int gravity, int duration) {
		// Inflated once with no parent; later calls only replace the text in mToastContentTxt.
		if (null == mToastView) {
			mToastView = LayoutInflater.from(BaseApplication.getContext())
					.inflate(R.layout._toast_layout, null);
		}
		if (null == mToastContentTxt) {
			mToastContentTxt = (TextView) mToastView
					.findViewById(R.id._toast_content);
		}
		mToastContentTxt.setText(msg);
		showView(mToastView, gravity, duration);

	}

	/**
	 * @param view
	 *            toast要显示的View
	 * @param gravity
	 *            显示的位置
	 * @param duration
	 *            显示时长。0为短时间，1为长时间
	 */
	public static void showView(View view, int gravity, int duration) {

		if (null == mToast) {
			// Created once; view, gravity and duration are set again on every call, so an earlier
			// call's settings never carry over.
			mToast = new Toast(BaseApplication.getContext());
		}

		mToast.setView(view);
		// Zero x and y offsets keep the toast exactly at the chosen edge or centre.
		mToast.setGravity(gravity, 0, 0);// 设置显示的位置
		mToast.setDuration(duration);// 设置显示的时长
		mToast.show();// 显示
	}

}
