/*
 * Process-wide uncaught exception handler kept as one eagerly created instance. init installs it
 * as the default handler and remembers the previous one. Each uncaught throwable is logged with
 * the thread name and the package name, then passed on to that previous handler.
 */
package com.meldarel.sciencelife.utils;

import android.content.Context;
import android.util.Log;

/**
 * 类 名 称：ExceptionHandler
 * 类 描 述：App异常崩溃处理器，记录崩溃日志后交给系统默认的处理器
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	private static ExceptionHandler instance = new ExceptionHandler();
	// 系统默认的异常处理器
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private ExceptionHandler() {
	}

	public static ExceptionHandler getInstance() {
		return instance;
	}

	/**
	 * 保存系统默认的处理器，并把自己设为默认处理器
	 * （已注册过时不再保存，否则默认处理器就是自己，崩溃时会无限递归）
	 */
	public void init(Context context) {
		// The context is used only to read the package name for the crash log.
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "App崩溃，线程：" + thread.getName() + "，应用：" + context.getPackageName(), ex);
		// With no earlier default handler, the throwable is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
