/*
 * Splash screen that fades its root view from 0.8 to full opacity over two seconds, then chooses
 * where to go. If the stored enter key still says ENTER_INTRODUCE, it opens the guide. Otherwise,
 * if auto-login is stored as true, it posts the saved mobile and password to the login endpoint
 * and keeps the returned user info. In all remaining cases, including a rejected or failed login,
 * it opens MainActivity. Every branch finishes this activity, so Back never returns to the splash.
 */
package com.meldarel.sciencelife.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 类 名 称：LoadingActivity
 * 类 描 述：启动页面
 *
 */
public class LoadingActivity extends BaseActivity {

	/** 根布局 */
	private View view;

	private Context context;
	
	private MyApplication application;
	
	@Override
	protected void setContentView() {
		// The layout is inflated by hand so the root view is on hand to animate in setControl.
		view = LayoutInflater.from(this).inflate(R.layout.loading_activity, null);
		setContentView(view);
		context = this;
	}

	@Override
	protected void setFindViewById() {
		
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void setControl() {
		// Kept in a field because the login callback stores the user info through it later.
		application = (MyApplication) getApplication();
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1f);
		alphaAnimation.setDuration(2000);//设置动画持续时间 
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			// 动画结束后执行
            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
        		// ENTER_INTRODUCE is passed as the default, so unless IntroduceActivity has stored
        		// ENTER_MAIN, the guide is shown.
        		int enterKey = (Integer) SharedPreferencesUtil.getParam(Constants.ENTER_KEY, Constants.ENTER_INTRODUCE);
        		if(enterKey == Constants.ENTER_INTRODUCE) {
        			// 第一次启动App，进入引导页
        			startActivity(new Intent(context, IntroduceActivity.class));
        			finish();
        			// The return stops the auto-login check from also running and starting a
        			// second activity.
        			return;
        		}
        		// LoginActivity writes true here after a successful manual login.
        		boolean isAutoLogin = (Boolean) SharedPreferencesUtil.getParam(Constants.AUTO_LOGIN, false);
        		if(isAutoLogin) {
        			// 获取存储在本地sp中的用户名，密码，自动登录成功后，跳转页面
        			login();
        		} else {
        			intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                    finish();
        		}
            }
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
		});
        // 设置动画
        view.startAnimation(alphaAnimation);
	}
	
	/**
	 * 自动登录请求方法
	 */
	private void login() {
		// 获取存储在本地sp中的用户名，密码
		String mobile = (String) SharedPreferencesUtil.getParam(Constants.MOBILE, null);
		// Both values were saved by LoginActivity on its last successful login.
		String password = (String) SharedPreferencesUtil.getParam(Constants.PASSWORD, null);
		RequestParams params = new RequestParams();
		params.put("telephone", mobile);
		params.put("member_password", password);
		System.out.println("请求登录的URL:" + UrlData.LOGIN);
		// Navigation waits for one of the callbacks below, so the splash stays on screen until the
		// server answers.
		HttpUtils.post(context, UrlData.LOGIN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					boolean isSuccess = response.getBoolean(Constants.JSON_SUCCESS_FLAG);
					if(isSuccess) {
						String data = response.getString(Constants.JSON_DATA_FLAG);
						UserInfo userInfo = GsonTools.getBean(data, UserInfo.class);
						// Other screens can read the logged-in user from MyApplication.userInfo.
						application.setUserInfo(userInfo);
					} else {
						// A rejected login shows the server's message but still continues to
						// MainActivity, without user info.
						String errorMsg = response.getString(Constants.JSON_ERROR_MSG);
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
					// 跳转页面
					startActivity(new Intent(context, MainActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					startActivity(new Intent(context, MainActivity.class));
					finish();
					Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
				}		
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// An HTTP error with a JSON body ends the same way: MainActivity plus a
				// service-error toast.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				startActivity(new Intent(context, MainActivity.class));
				finish();
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
			// 服务器返回的不是JSON（如错误页面）
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload covers responses that are not JSON, and it follows the same path
				// as the one above.
				super.onFailure(statusCode, headers, responseString, throwable);
				startActivity(new Intent(context, MainActivity.class));
				finish();
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
}
