/*
 * Edits the member's nickname. The field is prefilled from the nickName extra, and on confirm the
 * member id and trimmed text are posted. On success, the in-memory user info is updated, the new
 * name is returned as an OK result on the launching intent, a plain event is posted on the default
 * EventBus, and the screen closes. The nick field carries the submitted value from modifyNickname
 * into the asynchronous success callback.
 */
package com.meldarel.sciencelife.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.utils.HttpUtils;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ModifyNicknameActivity extends BaseActivity {

	private MyApplication application;
	private Context context;
	private ImageButton backImg;
	private EditText nickName;
	private Button sureBtn;
	/**
	 * The launching intent, kept so that it can be returned as the result intent carrying the new
	 * nickname.
	 */
	private Intent intent;
	/**
	 * Holds the initial nickname first, then the trimmed submitted text, which the success
	 * callback stores and returns.
	 */
	private String nick;


	@Override
	protected void setContentView() {
		setContentView(R.layout.modify_nickname_activity);
		application = MyApplication.getInstance();
		context = ModifyNicknameActivity.this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		nickName = (EditText) findViewById(R.id.nickname);
		sureBtn = (Button) findViewById(R.id.sure_btn);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		sureBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
		intent = getIntent();
		nick = intent.getStringExtra("nickName");
		nickName.setText(nick);
		// Puts the cursor at the end of the prefilled name. The length is read only when the extra
		// was present.
		if (nick != null) {
			nickName.setSelection(nick.length());
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.back_img:
					finish();
					break;
				case R.id.sure_btn:
					modifyNickname();
					break;
			}
		}
	};

	private void modifyNickname() {
		// Trimmed before sending. No empty or length check is made on this side, so an empty
		// string is posted as it is.
		nick = nickName.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("member_id",application.userInfo.getUserId());
		params.put("member_name", nick);
		System.out.println("修改昵称的URL:" + UrlData.MODIFY_NICKNAME);
		HttpUtils.post(context, UrlData.MODIFY_NICKNAME, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						// The local user info and the activity result are updated only after the
						// server confirms. A failed request leaves the old nickname everywhere.
						application.userInfo.setNickname(nick);
						intent.putExtra("nickName",nick);
						setResult(Activity.RESULT_OK,intent);
						// The event is a bare Object, so any subscriber whose event type accepts
						// Object receives it.
						EventBus.getDefault().post(new Object());
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else {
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
				// HTTP or network failure shows a generic toast and keeps the screen open, so the
				// user can retry.
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
