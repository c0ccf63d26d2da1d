/*
 * Identifies which of the app's own processes are running by matching process names from
 * ActivityManager against suffixes and a numbered-process pattern. findPidBySuffix and
 * getCurrentProcessName both scan the running-process list restricted to this app's uid.
 * isDyProcess classifies the current process once and caches the answer in a static flag for later
 * calls.
 */
package com.mimeno.api.promotesdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 进程检查相关工具
 */
public final class ProcessChecker {

	/**
	 * Pid of this app's process whose name ends in ":apkldaemon", or -1.
	 */
	@SuppressWarnings("unused")
	public static int findApkldaemonPid(Context context) {
		return findPidBySuffix(context, ":apkldaemon");
	}

	/**
	 * 计算指定uid的进程数目
	 */
	@SuppressWarnings("unused")
	public static int countProcessesByUid(Context context, int uid) {
		// Counts every running process entry whose uid equals the argument, whatever its package.
		int count = 0;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.uid == uid) {
				count++;
			}
		}

		return count;
	}

	private static int findPidBySuffix(Context context, String suffix) {

		// Stays -1 when no same-uid process name ends with suffix; the first match wins.
		int pid = -1;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();

		int myUid = android.os.Process.myUid();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if(appProcess.uid != myUid){
				continue;
			}

			final String processName = appProcess.processName;
			final int uid = appProcess.uid;
			final int thisPid = appProcess.pid;
			Logger.logError("[Found] apkldaemon PID :suffix=" + suffix + processName + ",,pid=" + thisPid
					+ ",uid =" + uid);
			if (processName.endsWith(suffix)) {
				pid = thisPid;
				Logger.logWarn("[Found] !!!! ----[ :" + processName + ",suffix=" + suffix + "]!!!!");
				break;
			}
		}

		return pid;
	}

	/**
	 * Wraps endsWith so that each suffix test made by isDyProcess is logged.
	 */
	private static boolean endsWithSuffix(String currentProcessName, String suffix) {
		boolean endsWith = currentProcessName.endsWith(suffix);
		Logger.logDebug("isDyProcess>>isCurrentProcessEndWithSuffix>> result=" + endsWith + ",suffix=" + suffix);
		return endsWith;
	}

	public static boolean isDyServiceProcess(Context context) {
		// True only when the :dyService process found is this one; -1 (not found) means false.
		return findPidBySuffix(context, ":dyService") == android.os.Process.myPid();
	}

	private static AtomicBoolean dyProcessChecked = null;

	/**
	 * 判定当前进程是否为SDK相关进程，结果会被缓存
	 */
	public static boolean isDyProcess(Context context) {
		// Once set, the flag returns the first answer for the rest of the process's life without
		// rescanning.
		if (dyProcessChecked != null) {
			return dyProcessChecked.get();
		}

		dyProcessChecked = new AtomicBoolean();

		String currentProcessName = getCurrentProcessName(context);
		final String packageName = context.getPackageName();

		boolean isDyProcess = false;

		if (endsWithSuffix(currentProcessName, ":dyService")
				|| endsWithSuffix(currentProcessName, ":apkldaemon")
                || endsWithSuffix(currentProcessName, ":dy_service_push")
				|| endsWithSuffix(currentProcessName, ":launcher")) {
			isDyProcess = true;
		} else {
			// Matches the whole name, so "<package>:p7" and "<package>:p42" qualify while
			// "<package>:p60" and "<package>:p7x" do not; the range is p0 to p59.
			final String regex = packageName + ":(p[0-9]|p[1-5][0-9])";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(currentProcessName);
			if (matcher.matches()) {
                isDyProcess = true;
            }
		}
		Logger.logError("isDyProcess :currentProcessName= " + currentProcessName + ",isDyProcess=" + isDyProcess);
		dyProcessChecked.set(isDyProcess);
		return isDyProcess;
	}

	/**
	 * Finds this process's name by matching both uid and pid; returns "" when absent, which fits
	 * no suffix or pattern, so isDyProcess then caches false.
	 */
	private static String getCurrentProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();

		int myUid = android.os.Process.myUid();
		int myPid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.uid == myUid && appProcess.pid == myPid) {
				return appProcess.processName;
			}
		}

		return "";
	}

}
