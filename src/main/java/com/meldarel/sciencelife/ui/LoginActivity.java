/*
 * Login form. It checks the phone against the mobile pattern and the password for non-emptiness,
 * shows a loading dialog and posts both to the login endpoint. On success it keeps the returned
 * user in MyApplication, saves the mobile, password and auto-login flag that LoadingActivity reads
 * at startup, and finishes with RESULT_OK. Rejections and errors show a toast and leave the form
 * open for another try.
 */
package com.meldarel.sciencelife.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.ui.mine.ForgetPasswordActivity;
import com.meldarel.sciencelife.ui.widget.CustomDialog;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 类 名 称：LoginActivity
 * 类 描 述：用户登录
 *
 */
public class LoginActivity extends BaseActivity {

	/** 手机号码正则 */
	private Pattern mobilePattern = Pattern.compile(Constants.MOBILE_REGULAR);
	
	private Context context;
	/** 返回键 */
	private ImageButton backImg;
	
	/** 输入手机号 */
	private EditText enterPhone;
	/** 输入密码 */
	private EditText enterPassword;
	
	private ImageView userImg;
	private ImageView lockImg;
	
	/** 忘记密码 */
	private TextView forgetPassword;
	/** 登陆 */
	private Button loginBtn;
	/** 注册 */
	private Button registerBtn;
	
	/**
	 * A fresh dialog is built on each valid login click, and every response path dismisses it.
	 */
	private CustomDialog dialog;
	private CustomDialog.Builder builder;
	
	private MyApplication application;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.login_activity);
		context = this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		enterPhone = (EditText) findViewById(R.id.enter_phone);
		enterPassword = (EditText) findViewById(R.id.enter_password);
		userImg = (ImageView) findViewById(R.id.user_img);
		lockImg = (ImageView) findViewById(R.id.lock_img);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		loginBtn =  (Button) findViewById(R.id.login_btn);
		registerBtn =  (Button) findViewById(R.id.register_btn);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		forgetPassword.setOnClickListener(onClickListener);
		loginBtn.setOnClickListener(onClickListener);
		registerBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
		application = MyApplication.getInstance();
		// 加载请求
		builder = new CustomDialog.Builder(context);
		// The builder is set up once here, and onClick creates a new dialog from it each time.
		builder.setType(CustomDialog.LOADING);
		builder.setContent("加载请求中...");
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// 返回按钮
			case R.id.back_img:
				finish();
				break;
			// 忘记密码
			case R.id.forget_password:
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
				// This screen is not finished, so Back from the forgot-password screen returns to
				// the form.
				break;
			// 登陆
			case R.id.login_btn:
				String phone = enterPhone.getText().toString().trim();
				// The pattern needs exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
				// more digits. For example, 13912345678 passes, while 12912345678 (second digit 2)
				// and 1391234567 (only 10 digits) fail, because matches() checks the whole string.
				if (TextUtils.isEmpty(phone) || !mobilePattern.matcher(phone).matches()) {
					Toast.makeText(context, "手机号码不对", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(enterPassword.getText().toString().trim())) {
					Toast.makeText(context, "密码不对", Toast.LENGTH_SHORT).show();
				} else {
					dialog = builder.create();
					dialog.show();
					login();
				}
				break;
			// 注册
			case R.id.register_btn:
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Finishing here lets the register screen replace login in the back stack.
				finish();
				break;
			}
		}
	};
	
	private void login() {
		// Both fields are read again and held as finals, so the callback saves exactly what was
		// sent.
		final String mobile = enterPhone.getText().toString().trim();
		final String password = enterPassword.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("telephone", mobile);
		params.put("member_password", password);
		System.out.println("请求登录的URL:" + UrlData.LOGIN);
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
						application.setUserInfo(userInfo);
						// 存储在本地sp中用户信息
						SharedPreferencesUtil.setParam(Constants.MOBILE, mobile);
						SharedPreferencesUtil.setParam(Constants.PASSWORD, password);
						SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, true);
						// 跳转页面
						setResult(RESULT_OK);
						finish();
					} else {
						// The form stays open after a rejection, so the user can correct the input
						// and try again.
						String errorMsg = response.getString(Constants.JSON_ERROR_MSG);
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
					// The dialog is closed after both success and rejection; the isShowing check
					// skips a dialog that is already closed.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					// A missing key throws JSONException from the org.json getters; the dialog is
					// closed and a service-error toast is shown.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
				}		
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// An HTTP error with a JSON body closes the dialog and shows a toast, and the form
				// stays open.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
			// 服务器返回的不是JSON（如错误页面）
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Responses that are not JSON close the dialog the same way.
				dialog.dismiss();
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
}
