/*
 * Holds process-wide state: a static context and self-reference set in onCreate, the logged-in
 * user's info, and a main-screen flag. onCreate registers the crash handler and initializes Fresco
 * before any activity is created.
 */
package com.meldarel.sciencelife.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.utils.ExceptionHandler;

public class MyApplication extends Application{
	public static Context applicationContext;
	// 用来存放UserInfo对象的用户信息
	public UserInfo userInfo; 
	private static MyApplication instance;
	/**
	 * Starts false and changes only through setmMainIsLive.
	 */
	private boolean mMainIsLive = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		// 异常处理
		ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
		// 注册App异常崩溃处理器
		exceptionHandler.init(getApplicationContext());
		Fresco.initialize(this);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean ismMainIsLive() {
		return mMainIsLive;
	}

	public void setmMainIsLive(boolean mMainIsLive) {
		this.mMainIsLive = mMainIsLive;
	}
}
