/*
 * Lets a user reset a forgotten password in two server round trips. The get-code button checks the
 * phone number against the mobile pattern and posts it to request a verification code. The confirm
 * button then posts the phone, code and new password together. Both requests go through
 * HttpUtils.post with JSON handlers that read a boolean success flag and otherwise toast the
 * server's errorMsg, while onFailure shows a generic service error. A 60 second CountDownTimer,
 * built in setControl and started only when the code request succeeds, keeps the get-code button
 * disabled until it finishes; onDestroy cancels it.
 */
package com.meldarel.sciencelife.ui.mine;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity{
	private ImageButton backImg;
	private EditText enterPhone;
	private EditText enterCode;
	private EditText enterPassword;
	private ImageView userImg;
	private ImageView linkImg;
	private ImageView lockImg;
	private Button getCodeBtn;
	private Button sureBtn;
	
	private CountDownTimer timer;
	
	private MyApplication application;
	private Context context;
	
	/**
	 * Compiled once per instance; matches() requires the whole trimmed input to fit the pattern,
	 * not just a substring of it.
	 */
	private Pattern mobilePattern = Pattern.compile(Constants.MOBILE_REGULAR);
	@SuppressWarnings("unused")
	private Pattern codePattern = Pattern.compile(Constants.CODE_REGULAR);
	@Override
	protected void setContentView() {
		setContentView(R.layout.forget_password_activity);
		// Kept as a field because the anonymous click listener and HTTP handlers use it for toasts
		// and requests.
		context = this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		enterPhone = (EditText) findViewById(R.id.enter_phone);
		enterCode = (EditText) findViewById(R.id.enter_code);
		enterPassword = (EditText) findViewById(R.id.enter_password);
		userImg = (ImageView) findViewById(R.id.user_img);
		linkImg = (ImageView) findViewById(R.id.link_img);
		lockImg = (ImageView) findViewById(R.id.lock_img);
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		sureBtn = (Button) findViewById(R.id.sure_btn);
	}

	@Override
	protected void setListener() {
		// All three views share one listener that dispatches on view id, so they must already be
		// found in setFindViewById.
		backImg.setOnClickListener(onClickListener);
		getCodeBtn.setOnClickListener(onClickListener);
		sureBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
		application = MyApplication.getInstance();
		
		// 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left by integer
		// division, e.g. 59400 ms left shows 59. The timer is only built here and does not run
		// until getCode's success path starts it.
		timer = new CountDownTimer(60*1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setEnabled(false);
				getCodeBtn.setText(millisUntilFinished/1000+" 秒后重发");
			}
			
			@Override
			public void onFinish() {
				// Only onFinish re-enables the button and restores its label.
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText(R.string.get_code);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		timer.cancel();
	}
	
	/**
	 * The field initializer runs at construction, so the listener already exists when setListener
	 * attaches it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.get_code_btn:
				String mobile = enterPhone.getText().toString().trim();
				// Empty input is rejected before the pattern check, and any rejected number
				// returns early, so no code request is sent and the timer is not started.
				if (TextUtils.isEmpty(mobile) || !mobilePattern.matcher(mobile).matches()) {
					Toast.makeText(context, "手机号码不对", Toast.LENGTH_SHORT).show();
					return;
				}
				getCode();
				break;
			case R.id.sure_btn:
				// The reset request is asynchronous, so the keyboard is closed right away rather
				// than after the response.
				findPassword();
				Tools.closeSoftKeyBoard(ForgetPasswordActivity.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 找回密码的请求
	 */
	private void findPassword(){
		String mobile = enterPhone.getText().toString().trim();
		String code = enterCode.getText().toString().trim();
		String password = enterPassword.getText().toString().trim();
		RequestParams params = new RequestParams();
		// Values are sent trimmed as form parameters under these keys.
		params.put("telephone", mobile);
		params.put("new_pwd", password);
		params.put("code", code);
		System.out.println("找回密码的URL:" + UrlData.FIND_PASSWORD);
		HttpUtils.post(context, UrlData.FIND_PASSWORD, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					// getBoolean throws when success is missing or not a boolean; the catch then
					// only prints the stack trace, with no toast.
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						Toast.makeText(context, "成功找回,请登录", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();		
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The user sees the same generic service error toast whatever the failure was.
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		String mobile = enterPhone.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("telephone", mobile);
		System.out.println("请求注册的URL:" + UrlData.GET_MOBILE_CODE);
		HttpUtils.post(context, UrlData.GET_MOBILE_CODE, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						// the verification code is read but not logged
						response.getString("data");
						// The timer starts only after a success response, so a failed request
						// leaves the button enabled for another try.
						timer.start();
					}else{
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
    }
}
