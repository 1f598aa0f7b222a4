/*
 * Change-password form with fields for the old password, the new password and the repeated new
 * password. The confirm button checks on the device that the new password and its repeat match,
 * then posts the old and new values. On server success, the new password is written to shared
 * preferences under Constants.PASSWORD and the screen closes. Otherwise, the server's errorMsg or
 * a generic failure toast is shown and the screen stays open.
 */
package com.meldarel.sciencelife.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;
import com.meldarel.sciencelife.utils.Tools;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity {

	private Context context;
	private EditText enterOldPassword;
	private EditText enterPassword;
	private EditText repeatPassword;
	private Button sureBtn;
	private ImageButton backImg;


	@Override
	protected void setContentView() {
		setContentView(R.layout.modify_password_activity);
		context = ModifyPasswordActivity.this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		enterOldPassword = (EditText) findViewById(R.id.enter_old_password);
		enterPassword = (EditText) findViewById(R.id.enter_password);
		repeatPassword = (EditText) findViewById(R.id.enter_password_repeat);
		sureBtn = (Button) findViewById(R.id.sure_btn);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		sureBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.back_img:
					finish();
					break;
				case R.id.sure_btn:
					// All three values are trimmed before comparing, so "abc " and "abc" count as
					// equal.
					String oldPassword = enterOldPassword.getText().toString().trim();
					String password = enterPassword.getText().toString().trim();
					String repeatPsd = repeatPassword.getText().toString().trim();
					// Only equality is checked. Two empty fields match and are sent to the server.
					if (repeatPsd.equals(password)) {
						modifyPassword(oldPassword,password);
						// The keyboard is closed right after the asynchronous request starts,
						// before any response.
						Tools.closeSoftKeyBoard(ModifyPasswordActivity.this);
					}
					else {
						Toast.makeText(context, "确认密码不对", Toast.LENGTH_SHORT).show();
					}

					break;
			}
		}
	};

	/**
	 * password is final because the success callback captures it to store locally.
	 */
	private void modifyPassword(String oldPassword, final String password) {
		RequestParams params = new RequestParams();
		params.put("old_pwd",oldPassword);
		params.put("new_pwd", password);
		System.out.println("修改密码的URL:" + UrlData.MODIFY_PASSWORD);
		HttpUtils.post(context, UrlData.MODIFY_PASSWORD, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						// The stored copy is updated only after the server accepts the change, so
						// a rejected request leaves the saved value untouched.
						SharedPreferencesUtil.setParam(Constants.PASSWORD, password);
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else {
						// A missing errorMsg key throws JSONException, which the catch below
						// prints, and no toast appears.
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// HTTP or network failure gives a generic toast and leaves the entered values in
				// place for a retry.
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
