/*
 * Drives RegisterActivity against the test server and checks what the rest of the app sees
 * afterwards. register() types a phone, asks for a code, then registers with either the code the
 * server last issued or a given one. It waits for a new toast as the sign that the request has
 * finished. One test checks a successful registration: the activity finishes, the application's
 * user is set, a mine tab opened beforehand shows that user, and the same phone and password can
 * log in. The other test checks a rejected phone, a rejected code and the resend countdown, driven
 * on the main looper's clock.
 */
package com.meldarel.sciencelife.ui;

import static com.meldarel.sciencelife.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.base.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register with a code, the countdown, and the mine tab refreshed through EventBus. */
public class RegisterTest extends TestSupport {

	/** Gets a code for the phone in RegisterActivity and registers with the given code. */
	private Activity register(String phone, String code) throws Exception {
		final Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final Button getCode = (Button) register.findViewById(R.id.get_code_btn);
		type(register, R.id.enter_phone, phone);
		getCode.performClick();
		// The button turning disabled is the signal that the countdown has started; its label then
		// counts down in seconds until a resend.
		waitUntil(() -> !getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith(" 秒后重发"));
		// A null code means the code the server last issued for this phone, read through lastCode
		// instead of an SMS.
		type(register, R.id.enter_code, code != null ? code : server.lastCode(phone));
		type(register, R.id.enter_password, "pw1");
		// The count is taken before the click, so the wait ends on the toast this registration
		// causes, success or failure, and not on an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		register.findViewById(R.id.register_btn).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return register;
	}

	@Test
	public void registerSetsTheUserAndRefreshesTheMineTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = MineTest.openMineTab(main);
		String phone = newPhone();

		assertTrue(register(phone, null).isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String nickname = MyApplication.getInstance().userInfo.getNickname();
		// When no name is sent, the server names a member 用户 plus the last four digits of the
		// phone; for an 11-digit number, substring(7) gives those same four digits.
		assertEquals("用户" + phone.substring(7), nickname);
		// The mine tab was opened before registering, so showing the name and hiding login_btn
		// proves it was updated after registration.
		assertEquals(nickname, ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_name).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.login_btn).getVisibility());
		// Logging in with the same phone and password shows that the server kept the new member.
		assertTrue(LoginTest.login(phone, "pw1").isFinishing());
	}

	@Test
	public void badPhoneWrongCodeAndTheCountdown() throws Exception {
		Activity bad = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Only ten digits: the activity rejects the number itself with a toast and keeps the
		// button enabled, so no countdown starts.
		type(bad, R.id.enter_phone, "1380000000");
		bad.findViewById(R.id.get_code_btn).performClick();
		assertEquals("手机号码不对", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.findViewById(R.id.get_code_btn).isEnabled());

		// "0" can never match, because the server always issues four digits (%04d), so
		// registration fails and the activity stays open.
		Activity register = register(newPhone(), "0");
		assertFalse(register.isFinishing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.getInstance().userInfo);

		Button getCode = (Button) register.findViewById(R.id.get_code_btn);
		// The clock is advanced by hand. 30 seconds in, the label reads 30; after 31 more (61 in
		// all), the button is enabled again and shows get_code. This fits a 60-second countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(getCode.isEnabled());
		assertEquals("30 秒后重发", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(getCode.isEnabled());
		assertEquals(register.getString(R.string.get_code), getCode.getText().toString());
	}
}
