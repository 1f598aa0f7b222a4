/*
 * Tests LoginActivity and ForgetPasswordActivity through their widgets. Login outcomes are checked
 * as finishing with RESULT_OK, stored credentials and the application's userInfo. Rejections are
 * checked as toasts, along with the links to register and forgot password, and resetting a
 * password with the server's verification code. login() and retrieve() type into fields, tap a
 * button and wait for the activity to finish or for a new toast; type and login are
 * package-visible.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.ui.mine.ForgetPasswordActivity;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, its links, and forgot password. */
public class LoginTest extends TestSupport {

	/**
	 * Replaces the text of the EditText with this id.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity; returns it once it finished or showed a toast. */
	static Activity login(String phone, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.enter_phone, phone);
		type(login, R.id.enter_password, password);
		// Counted before the click, so the wait ends on a toast from this login only.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btn).performClick();
		// Ends on either outcome, so callers assert which one happened.
		waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	@Test
	public void loginSavesCredentialsAndReturnsOk() throws Exception {
		String phone = newPhone();
		String userId = loginMember(phone, "pw1").getUserId();
		// The user is cleared so that userInfo afterwards proves this login set it.
		MyApplication.getInstance().setUserInfo(null);

		Activity login = login(phone, "pw1");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(userId, MyApplication.getInstance().userInfo.getUserId());
		assertEquals(phone, SharedPreferencesUtil.getParam(Constants.MOBILE, ""));
		assertEquals("pw1", SharedPreferencesUtil.getParam(Constants.PASSWORD, ""));
		assertEquals(true, SharedPreferencesUtil.getParam(Constants.AUTO_LOGIN, false));
	}

	@Test
	public void badPhoneEmptyPasswordWrongPasswordAndErrorPageAreRefused() throws Exception {
		String phone = newPhone();
		loginMember(phone, "pw1");
		MyApplication.getInstance().setUserInfo(null);

		// An empty number, one starting with 128, and one of ten digits are all refused on the
		// client with the same toast.
		for (String bad : new String[] {"", "12800000000", "1380000000"}) {
			assertFalse(login(bad, "pw1").isFinishing());
			assertEquals("手机号码不对", ShadowToast.getTextOfLatestToast());
		}
		// A password of only spaces is refused before any request.
		assertFalse(login(phone, "  ").isFinishing());
		assertEquals("密码不对", ShadowToast.getTextOfLatestToast());
		// The wrong password is refused by the server with its own message.
		assertFalse(login(phone, "pw2").isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.getInstance().userInfo);
		// Failed logins must neither set a user nor turn auto-login on.
		assertEquals(false, SharedPreferencesUtil.getParam(Constants.AUTO_LOGIN, false));
		// 服务器返回出错页面：关掉加载框并提示
		serverFailing("Internal Server Error", () -> {
			assertFalse(login(phone, "pw1").isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_error_toast_msg),
					ShadowToast.getTextOfLatestToast());
			// After a server error page, the loading dialog must be closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void linksOpenRegisterAndForgotPassword() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Forgot password leaves login open, while register finishes it.
		assertFalse(login.isFinishing());
		login.findViewById(R.id.register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Gets a code in ForgetPasswordActivity and sends the new password with the given code. */
	private Activity retrieve(String phone, String code, String password) throws Exception {
		final Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		final Button getCode = (Button) forget.findViewById(R.id.get_code_btn);
		type(forget, R.id.enter_phone, phone);
		getCode.performClick();
		// The code button turning disabled shows that the code request was accepted.
		waitUntil(() -> !getCode.isEnabled());
		// A null code means the code the test server last sent to this phone.
		type(forget, R.id.enter_code, code != null ? code : server.lastCode(phone));
		type(forget, R.id.enter_password, password);
		final int toasts = ShadowToast.shownToastCount();
		forget.findViewById(R.id.sure_btn).performClick();
		// Waits on a new toast, success or failure, like login does.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return forget;
	}

	@Test
	public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
		String phone = newPhone();
		loginMember(phone, "old1");
		MyApplication.getInstance().setUserInfo(null);

		assertTrue(retrieve(phone, null, "new1").isFinishing());
		assertEquals("成功找回,请登录", ShadowToast.getTextOfLatestToast());
		// After the reset the old password is refused and the new one logs in.
		assertFalse(login(phone, "old1").isFinishing());
		assertTrue(login(phone, "new1").isFinishing());
	}

	@Test
	public void forgotPasswordChecksPhoneAndCode() throws Exception {
		String phone = newPhone();
		loginMember(phone, "old1");

		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.enter_phone, "12800000000");
		forget.findViewById(R.id.get_code_btn).performClick();
		assertEquals("手机号码不对", ShadowToast.getTextOfLatestToast());
		// A refused phone leaves the code button enabled.
		assertTrue(forget.findViewById(R.id.get_code_btn).isEnabled());

		// Code 0 is rejected, and the old password still logs in afterwards.
		assertFalse(retrieve(phone, "0", "new1").isFinishing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(login(phone, "old1").isFinishing());
	}
}
