/*
 * Runs the registration screen, which asks for a phone number, a verification code and a password.
 * The get-code button checks the phone against the mobile pattern, then posts it to the code URL;
 * only a successful reply starts a 60-second countdown that locks the button. The register button
 * posts all three fields. On success the returned user is stored on the application, an EventBus
 * event is posted and the screen closes. Server refusals show the returned errorMsg, and transport
 * failures show a generic service error. setControl must run before a code request or onDestroy,
 * since it creates the timer and fetches the application.
 */
package com.meldarel.sciencelife.ui;

import android.content.Context;
import android.content.Intent;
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
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.utils.GsonTools;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private ImageButton backImg;
    private EditText enterPhone;
    private EditText enterCode;
    private EditText enterPassword;
    private ImageView userImg;
    private ImageView linkImg;
    private ImageView lockImg;
    private Button registerBtn;
    private Context context;
    private MyApplication application;
    private Button getCodeBtn;
    // 手机号正则表达式
    private Pattern mobilePattern = Pattern.compile(Constants.MOBILE_REGULAR);
    // 手机验证码正则表达式
    private Pattern codePattern = Pattern.compile(Constants.CODE_REGULAR);
    /**
     * Countdown that locks the get-code button for 60 seconds after a code request succeeds; it is
     * created in setControl and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    @Override
    protected void setContentView() {
        setContentView(R.layout.register_activity);
        // Keeps this activity for the click listener and the HTTP callbacks, where this would
        // refer to the anonymous class.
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
        registerBtn = (Button) findViewById(R.id.register_btn);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(onClickListener);
        getCodeBtn.setOnClickListener(onClickListener);
        registerBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void setControl() {
        // The application instance is fetched here because the register callback stores the new
        // user in it.
        application = MyApplication.getInstance();
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // onTick fires about every 1000 ms, and integer division truncates, so with 42,700
                // ms left the button shows 42 followed by the resend text.
                getCodeBtn.setEnabled(false);
                getCodeBtn.setText((millisUntilFinished / 1000) + " 秒后重发");
            }

            @Override
            public void onFinish() {
                // When the 60 seconds run out, the button is enabled again and gets its original
                // label back.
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


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_img:// 点击返回按钮
                    // Hides the keyboard, opens the login screen and finishes this one so that
                    // registration is not left on the back stack.
                    Tools.closeSoftKeyBoard(RegisterActivity.this);
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.get_code_btn:// 点击获取验证码
                    String mobile_code = enterPhone.getText().toString().trim();
                    // The phone must be non-empty and match the mobile pattern before any request
                    // is sent; otherwise only a toast saying the number is wrong is shown.
                    if (!TextUtils.isEmpty(mobile_code)
                            && mobilePattern.matcher(mobile_code).matches()) {
                        // 获取验证码
                        getCode();
                    } else {
                        Toast.makeText(context, "手机号码不对", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.register_btn:// 点击注册
                    register();
                    Tools.closeSoftKeyBoard(RegisterActivity.this);
                    break;
            }
        }
    };

    /**
     * 注册
     */
    private void register() {
        // Reads the three fields, trimmed, and posts them as form parameters to the register URL;
        // the results arrive asynchronously in the handler below.
        String mobile = enterPhone.getText().toString().trim();
        String code = enterCode.getText().toString().trim();
        String password = enterPassword.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("member_name", "");
        params.put("telephone",mobile);
        params.put("member_password",password);
        params.put("code",code);
        String url = UrlData.REGISTER;
        System.out.println("请求注册的URL:" + url);
        HttpUtils.post(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println(response.toString());
                try {
                    // The success flag in the JSON decides the branch; a missing key throws, is
                    // caught below, and leaves the screen unchanged without any toast.
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess){
                        String dataStr = response.getString("data");
                        // The data field is parsed into UserInfo and stored on the application
                        // before the event is posted, so any listener can read the new user from
                        // there.
                        UserInfo userInfo = GsonTools.getBean(dataStr, UserInfo.class);
                        application.setUserInfo(userInfo);
                        // The bare Object event carries no data of its own; it only notifies
                        // subscribers after the user has been stored.
                        EventBus.getDefault().post(new Object());
                        Toast.makeText(context,"注册成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
                    }
                     } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // HTTP or transport failure: a generic service-error toast is shown and nothing is
                // retried.
                Toast.makeText(context,R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Posts only the phone number to the mobile-code URL; the countdown starts only when the
        // server reports success, so after a rejected request the button stays usable.
        String mobile = enterPhone.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("telephone", mobile);
        String url = UrlData.GET_MOBILE_CODE;
        System.out.println("请求注册的URL:" + url);
        HttpUtils.post(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if(isSuccess){
                        // 响应中含验证码，不写入日志
                        response.getString("data");
                        timer.start();
                    }else{
                        // Server-side refusal: the errorMsg text from the response is shown as it
                        // is.
                        String errorMsg = response.getString("errorMsg");
                        Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context,R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
