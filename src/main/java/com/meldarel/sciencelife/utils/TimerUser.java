package com.meldarel.sciencelife.utils;

/**
 * 类 名 称：TimerUser
 * 类 描 述：两次返回键退出程序的标识
 *
 */
public class TimerUser {

	// 是否已按过一次返回键（两秒后由计时任务恢复为false）
	private static volatile boolean isExit = false;

	public static boolean getIsExit() {
		return isExit;
	}

	public static void setIsExit(boolean isExit) {
		TimerUser.isExit = isExit;
	}

}
