/*
 * Answers questions about the foreground by reading ActivityManager's running-task list, with the
 * newest task first. It can tell whether a class is the top activity, whether a package tops any
 * task, whether this app is in front, and whether a task holds only one activity. Checks on the
 * front task ask for just one entry, and the package scan asks for 30.
 */
package com.obbelix.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
	// 默认取前三十个任务
	public static final int DEFAULT_TASK_NUM = 30;

	public static List<ActivityManager.RunningTaskInfo> getRunningTask(
			Context context) {
		return getRunningTask(context, DEFAULT_TASK_NUM);
	}

	public static List<ActivityManager.RunningTaskInfo> getRunningTask(
			Context context, int numMax) {
		// A null context gives a null list instead of calling the system service.
		return context != null ? ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(numMax) : null;
	}

	/**
	 * 给出的Activity是否在最顶端
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isTopActivity(Activity activity) {
		return isTopActivity(activity, activity.getClass());
	}

	/**
	 * 判断给出的Activity是否在最上面
	 * 
	 * @param context
	 * @param activity
	 * @return
	 */
	public static boolean isTopActivity(Context context,
			Class<? extends Activity> activity) {
		return isTopActivity(context, activity.getName());
	}

	/**
	 * 给出的Activity是否在最顶端（指任务栈中）
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isTopActivity(Context context, String className) {
		boolean isTop = false;
		// With at most one task requested, the loop reads only the front task's top activity and
		// breaks; an empty list leaves false.
		List<ActivityManager.RunningTaskInfo> _rTasks = getRunningTask(context,
				1);
		for (ActivityManager.RunningTaskInfo info : _rTasks) {
			isTop = info.topActivity.getClassName().equals(className);
			break;
		}
		return isTop;
	}

	public static boolean isTaskRunning(Context context, String packageName) {
		boolean found = false;
		// Scans up to 30 tasks and is true if any task's top activity belongs to the package.
		List<ActivityManager.RunningTaskInfo> _rTasks = getRunningTask(context);

		for (ActivityManager.RunningTaskInfo info : _rTasks) {
			if (info.topActivity.getPackageName().equals(packageName)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * 判断BaseApplication是否在前台显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppForgroud(Context context) {
		boolean b = false;
		if (context != null) {
			String packName = context.getPackageName();
			List<ActivityManager.RunningTaskInfo> _rList = getRunningTask(
					context, 1);
			ActivityManager.RunningTaskInfo _temp = _rList.get(0);
			// Compares this app's package with the front task's top activity, ignoring case.
			b = packName.equalsIgnoreCase(_temp.topActivity.getPackageName());
		}
		return b;
	}

	/**
	 * 判断程序是否进入后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppBackgroud(Context context) {
		// A null context gives false here, and isAppForgroud also gives false, so null counts as
		// neither.
		if (context == null) {
			return false;
		}
		return !isAppForgroud(context);
	}

	/**
	 * 是否只有这一个Activity
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isOnlyThisActivityInTask(Context context,
			String className) {
		// True only when the front task's top activity is the named class and that task holds
		// exactly one activity; every other case returns false.
		boolean b = true;
		List<ActivityManager.RunningTaskInfo> _rList = getRunningTask(context,
				1);
		for (ActivityManager.RunningTaskInfo _temp : _rList) {
			if (_temp.topActivity.getClassName().equals(className)) {
				b = _temp.numActivities == 1;
				return b;
			}
		}
		return false;
	}
}
