/*
 * Sends every POST through one shared AsyncHttpClient. Its single-thread pool runs requests one at
 * a time, and cookies are kept in a PersistentCookieStore on the application context, so the
 * server session lasts across requests.
 */
package com.meldarel.sciencelife.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.meldarel.sciencelife.base.MyApplication;

import java.util.concurrent.Executors;

/**
 * 类 名 称：HttpUtils
 * 类 描 述：网络请求，整个App共用一个AsyncHttpClient
 *
 */
public class HttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// 请求依次执行：所有请求共用client的一个HttpContext，并发时会拿到别的请求已释放的连接（Adapter is detached）
		client.setThreadPool(Executors.newSingleThreadExecutor());
	}
	// 保存cookie所用的Context，用来保持服务器的session（修改密码时不传用户id，靠session识别用户）
	private static Context cookieContext;

	/**
	 * post请求
	 */
	public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		// MyApplication在onCreate中才设置applicationContext，所以在第一次请求时再设置cookie存储
		if (cookieContext != MyApplication.applicationContext) {
			// cookieContext starts null, so while applicationContext is still null no store is
			// set. A changed application context gets a new store.
			cookieContext = MyApplication.applicationContext;
			client.setCookieStore(new PersistentCookieStore(cookieContext));
		}
		client.post(context, url, params, responseHandler);
	}

	/**
	 * 取消所有请求
	 */
	public static void cancelAllRequest() {
		// true lets running requests be interrupted as well as dropping queued ones.
		client.cancelAllRequests(true);
	}

}
