/*
 * Tests app start: the application's singletons, the splash choosing between the guide and
 * MainActivity from stored preferences, auto-login with stored credentials, and error handling.
 * When login fails or the server cannot be reached or answers badly, the splash must still open
 * MainActivity and show a toast. launch() is shared by the flow tests: it runs LoadingActivity
 * until it finishes and returns the intent it started.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.utils.ExceptionHandler;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash, the guide page, auto-login and the crash handler. */
public class LaunchTest extends TestSupport {

	/** Runs the splash animation to its end and returns the activity it starts. */
	private Intent launch() throws Exception {
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Moves the main looper 2.5 seconds ahead so the splash animation can end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// 连不上服务器时，async-http会重试几次（每次间隔1.5秒）才失败
		waitUntil(20000, () -> loading.isFinishing());
		// The activity the splash chose; later tests assert its class.
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void applicationStartsFrescoAndCrashHandler() {
		// The application object Robolectric created must be the one MyApplication hands out.
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		assertNotNull(Fresco.getImagePipeline());
		// The crash handler must be installed as the default handler for uncaught exceptions.
		assertSame(ExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNotNull(loading.findViewById(android.R.id.content));
	}

	@Test
	public void firstRunShowsGuideWhichLeadsToMain() throws Exception {
		Intent next = launch();
		// With no entry flag stored, the splash goes to the guide.
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		guide.findViewById(R.id.btn_login_enter).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Entering from the guide stores ENTER_MAIN, so the next launch goes straight to
		// MainActivity.
		assertEquals(Constants.ENTER_MAIN, SharedPreferencesUtil.getParam(Constants.ENTER_KEY, Constants.ENTER_INTRODUCE));

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void autoLoginSetsTheUserBeforeMain() throws Exception {
		String phone = newPhone();
		String userId = loginMember(phone, "secret1").getUserId();
		// The user is cleared so that the later assertion can only pass if the splash logged in.
		MyApplication.getInstance().setUserInfo(null);
		SharedPreferencesUtil.setParam(Constants.ENTER_KEY, Constants.ENTER_MAIN);
		SharedPreferencesUtil.setParam(Constants.MOBILE, phone);
		SharedPreferencesUtil.setParam(Constants.PASSWORD, "secret1");
		SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, true);

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(userId, MyApplication.getInstance().userInfo.getUserId());
	}

	@Test
	public void failedAutoLoginToastsAndStillOpensMain() throws Exception {
		SharedPreferencesUtil.setParam(Constants.ENTER_KEY, Constants.ENTER_MAIN);
		SharedPreferencesUtil.setParam(Constants.MOBILE, newPhone());
		SharedPreferencesUtil.setParam(Constants.PASSWORD, "wrong");
		SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, true);

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// A refused login leaves no user set, but some toast must be shown.
		assertNull(MyApplication.getInstance().userInfo);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}

	@Test
	public void unreachableOrFailingServerToastsAndStillOpensMain() throws Exception {
		SharedPreferencesUtil.setParam(Constants.ENTER_KEY, Constants.ENTER_MAIN);
		SharedPreferencesUtil.setParam(Constants.MOBILE, newPhone());
		SharedPreferencesUtil.setParam(Constants.PASSWORD, "secret1");
		SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, true);
		// A null reply is the first failing case; the loop below covers an error page and a reply
		// without success.
		serverFailing(null, () -> {
			assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_error_toast_msg),
					ShadowToast.getTextOfLatestToast());
		});
		// 出错页面，或缺少success的回复
		for (final String reply : new String[] {"500 Internal Server Error", "200 {\"data\":\"x\"}"}) {
			// Toasts are reset so that the assertion sees the toast from this launch only.
			ShadowToast.reset();
			// The first three characters are the status code and the text after the space is the
			// body: 500 with an error page, 200 with JSON that lacks success.
			serverFailing(Integer.parseInt(reply.substring(0, 3)), reply.substring(4), () -> {
				assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
				assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_error_toast_msg),
						ShadowToast.getTextOfLatestToast());
			});
		}
	}
}
