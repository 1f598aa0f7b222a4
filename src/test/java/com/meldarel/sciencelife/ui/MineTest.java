/*
 * Exercises the mine tab of MainActivity and the nickname and password screens against the test
 * server. openMineTab clicks the tab and idles the main looper so the MineFragment view is ready,
 * clickAndGetStarted reads which activity a click started, and name reads the shown nickname.
 * Login state lives in MyApplication.getInstance().userInfo and SharedPreferencesUtil, shared by
 * all activities, so each test sets it with loginMember or setUserInfo(null) before building
 * MainActivity. The password tests pair changePassword with LoginTest.login to confirm which
 * password the server accepts.
 */
package com.meldarel.sciencelife.ui;

import static com.meldarel.sciencelife.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.ui.mine.AboutActivity;
import com.meldarel.sciencelife.ui.mine.CollectionActivity;
import com.meldarel.sciencelife.ui.mine.MineQuestionListActivity;
import com.meldarel.sciencelife.ui.mine.MineReviewListActivity;
import com.meldarel.sciencelife.ui.mine.ModifyNicknameActivity;
import com.meldarel.sciencelife.ui.mine.ModifyPasswordActivity;
import com.meldarel.sciencelife.ui.mine.SettingActivity;
import com.meldarel.sciencelife.ui.mine.ShareActivity;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab, change nickname, change password. */
public class MineTest extends TestSupport {

	/** Opens MainActivity's mine tab and returns the MineFragment's view. */
	static View openMineTab(MainActivity main) {
		main.findViewById(R.id.mine_tab).performClick();
		// Idling the main looper lets the tab's fragment transaction run, so findFragmentByTag
		// finds MineFragment with its view.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
	}

	private static String clickAndGetStarted(Activity activity, View root, int id) {
		root.findViewById(id).performClick();
		// Reads and removes the next started intent; it throws if the click started nothing.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String name(View mine) {
		return ((TextView) mine.findViewById(R.id.mine_name)).getText().toString();
	}

	@Test
	public void loginFromTheMineTabShowsTheName() throws Exception {
		String phone = newPhone();
		String nickname = loginMember(phone, "pw1").getNickname();
		// Keeps the account on the server but puts the app in guest state, so the tab shows the
		// login button.
		MyApplication.getInstance().setUserInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = openMineTab(main);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_name).getVisibility());

		mine.findViewById(R.id.login_btn).performClick();
		// The login screen is started for a result, and the same intent builds LoginActivity
		// below.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		final Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.enter_phone, phone);
		type(login, R.id.enter_password, "pw1");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> login.isFinishing());
		// The two activities are built separately, so LoginActivity's result is handed to
		// MainActivity by hand.
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The name shows on the same fragment view, so the result handler updates the tab in
		// place.
		assertEquals(nickname, name(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_name).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void itemsNeedLoginExceptShareAndAbout() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = openMineTab(main);
		int[] ids = {R.id.collect_tab, R.id.review_tab, R.id.question_tab, R.id.setting_rl, R.id.modify_password_rl};
		Class<?>[] screens = {CollectionActivity.class, MineReviewListActivity.class,
				MineQuestionListActivity.class, SettingActivity.class, ModifyPasswordActivity.class};
		// As a guest, each of the five items leads to LoginActivity instead of its screen.
		for (int id : ids) {
			assertEquals(LoginActivity.class.getName(), clickAndGetStarted(main, mine, id));
		}
		// Share and about open without login.
		assertEquals(ShareActivity.class.getName(), clickAndGetStarted(main, mine, R.id.share_rl));
		assertEquals(AboutActivity.class.getName(), clickAndGetStarted(main, mine, R.id.about_rl));
		// Logging in after the tab is built still routes the same views to the real screens, so
		// login is checked at click time.
		loginMember(newPhone(), "pw1");
		// ids and screens are parallel arrays: ids[i] must open screens[i].
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i].getName(), clickAndGetStarted(main, mine, ids[i]));
		}
	}

	@Test
	public void logoutAsksFirstThenClearsTheUser() throws Exception {
		loginMember(newPhone(), "pw1");
		// Setting auto-login to true lets the test see that logout writes it back to false.
		SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = openMineTab(main);
		assertEquals(MyApplication.getInstance().userInfo.getNickname(), name(mine));

		mine.findViewById(R.id.logout_rl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Only the confirm button logs out; showing the dialog changes nothing.
		assertNotNull(MyApplication.getInstance().userInfo);
		dialog.findViewById(R.id.content_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertNull(MyApplication.getInstance().userInfo);
		// The default given to getParam is true, so reading false proves logout stored false.
		assertEquals(false, SharedPreferencesUtil.getParam(Constants.AUTO_LOGIN, true));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_name).getVisibility());

		// With nobody logged in, the same item only toasts had_logout.
		mine.findViewById(R.id.logout_rl).performClick();
		assertEquals(main.getString(R.string.had_logout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modifyNicknameUpdatesUserServerAndMineTab() throws Exception {
		String phone = newPhone();
		String old = loginMember(phone, "pw1").getNickname();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = openMineTab(main);
		// The nickName extra prefills the edit field.
		Intent intent = new Intent(main, ModifyNicknameActivity.class).putExtra("nickName", old);
		final Activity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, intent).setup().get();
		EditText nick = (EditText) modify.findViewById(R.id.nickname);
		assertEquals(old, nick.getText().toString());

		nick.setText("新名字");
		modify.findViewById(R.id.sure_btn).performClick();
		// The screen finishes only after the server answers.
		waitUntil(() -> modify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		assertEquals("新名字", shadowOf(modify).getResultIntent().getStringExtra("nickName"));
		assertEquals("新名字", MyApplication.getInstance().userInfo.getNickname());
		assertEquals("新名字", name(mine));
		// A fresh server login returns the new nickname, so the change was saved on the server.
		assertEquals("新名字", call("loginAndRegisterMController/toLogin", "telephone", phone,
				"member_password", "pw1").getAsJsonObject("data").get("nickname").getAsString());
	}

	/** Sends old, new and repeated password in ModifyPasswordActivity; returns it after its toast. */
	private Activity changePassword(String old, String password, String repeat) throws Exception {
		Activity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(modify, R.id.enter_old_password, old);
		type(modify, R.id.enter_password, password);
		type(modify, R.id.enter_password_repeat, repeat);
		// Counting toasts before the click makes the wait end on the toast this click causes.
		final int toasts = ShadowToast.shownToastCount();
		modify.findViewById(R.id.sure_btn).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return modify;
	}

	@Test
	public void changePasswordOfTheLoggedInMember() throws Exception {
		String phone = newPhone();
		loginMember(phone, "old1");
		// Confirms the old password works before changing it.
		assertTrue(LoginTest.login(phone, "old1").isFinishing());

		assertTrue(changePassword("old1", "new1", "new1").isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The stored password is replaced along with the server's.
		assertEquals("new1", SharedPreferencesUtil.getParam(Constants.PASSWORD, ""));
		// The old password no longer logs in, so the server changed too.
		assertFalse(LoginTest.login(phone, "old1").isFinishing());
		assertTrue(LoginTest.login(phone, "new1").isFinishing());
	}

	@Test
	public void changePasswordRefusesMismatchAndWrongOldPassword() throws Exception {
		String phone = newPhone();
		loginMember(phone, "old1");
		assertTrue(LoginTest.login(phone, "old1").isFinishing());

		// Mismatched new passwords keep the screen open.
		assertFalse(changePassword("old1", "new1", "new2").isFinishing());
		assertEquals("确认密码不对", ShadowToast.getTextOfLatestToast());
		assertFalse(changePassword("bad1", "new1", "new1").isFinishing());
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// After both refusals the stored password is still the original.
		assertEquals("old1", SharedPreferencesUtil.getParam(Constants.PASSWORD, ""));
		assertTrue(LoginTest.login(phone, "old1").isFinishing());
	}
}
