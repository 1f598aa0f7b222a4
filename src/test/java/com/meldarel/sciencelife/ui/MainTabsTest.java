/*
 * Drives MainActivity under Robolectric to check that the bottom tabs swap fragments in the
 * R.id.fragment container, that the video and special tabs show a single message, that a server
 * failure arriving after the activity is destroyed only toasts, and that two back presses finish
 * the activity. The click helper is used by every tab check: it clicks a tab, commits pending
 * fragment transactions and returns whichever tagged fragment owns the container's only child
 * view.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.ui.article.ArticleFragment;
import com.meldarel.sciencelife.ui.mine.MineFragment;
import com.meldarel.sciencelife.ui.picture.PictureFragment;
import com.meldarel.sciencelife.ui.special.SpecialFragment;
import com.meldarel.sciencelife.ui.video.VideoFragment;
import com.meldarel.sciencelife.utils.TimerUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, double back to exit, the video and special screens. */
public class MainTabsTest extends TestSupport {

	/** Clicks a tab and returns the one fragment now shown in R.id.fragment. */
	private static Fragment click(MainActivity main, int tab) throws Exception {
		main.findViewById(tab).performClick();
		waitUntil(() -> true);
		// Commits the tab switch now, so the container and the fragments' detached state can be
		// checked right after the click.
		main.getSupportFragmentManager().executePendingTransactions();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment);
		// A detached fragment loses its view, so more than one child would mean the previous tab's
		// fragment is still attached.
		assertEquals(1, container.getChildCount());
		assertTrue(main.findViewById(tab).isSelected());
		for (Fragment f : new Fragment[] { find(main, "ArticleFragment"), find(main, "PictureFragment"),
				find(main, "VideoFragment"), find(main, "SpecialFragment"), find(main, "MineFragment") }) {
			// Tags never created yet return null, and a detached fragment is skipped, so only the
			// attached fragment whose view is the shown child matches.
			if (f != null && !f.isDetached() && f.getView() == container.getChildAt(0)) {
				return f;
			}
		}
		// Reached when none of the five tagged fragments owns the shown view.
		throw new AssertionError("no fragment shown");
	}

	private static Fragment find(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void tabsSwapFragments() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment article = click(main, R.id.article_tab);
		assertTrue(article instanceof ArticleFragment);
		assertTrue(click(main, R.id.picture_tab) instanceof PictureFragment);
		// Switching away detaches the old fragment instead of removing it, which is what lets the
		// same instance come back later.
		assertTrue(article.isDetached());
		assertFalse(main.findViewById(R.id.article_tab).isSelected());
		assertTrue(click(main, R.id.video_tab) instanceof VideoFragment);
		assertTrue(click(main, R.id.special_tab) instanceof SpecialFragment);
		assertTrue(click(main, R.id.mine_tab) instanceof MineFragment);
		// 回到已有的标签：同一个Fragment重新显示
		assertSame(article, click(main, R.id.article_tab));
		// Returning to the article tab detaches the tab that was shown before it.
		assertTrue(find(main, "MineFragment").isDetached());
	}

	@Test
	public void videoAndSpecialTabsShowTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("暂不支持进入视频新闻页,敬请期待", text(click(main, R.id.video_tab).getView()));
		assertEquals("暂不支持进入专题新闻页,敬请期待", text(click(main, R.id.special_tab).getView()));
	}

	private static String text(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		ViewGroup g = (ViewGroup) v;
		// Follows only first children, so it returns the text of the first TextView on the
		// leftmost path, or null when a group on that path is empty.
		return g.getChildCount() == 0 ? null : text(g.getChildAt(0));
	}

	@Test
	public void aFailureArrivingAfterExitOnlyToasts() throws Exception {
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			click(controller.get(), R.id.picture_tab);
			// Destroys the activity while the picture tab's request is still failing on the
			// server.
			controller.pause().stop().destroy();
			// Two toasts and no crash show the late failure is only reported, not applied to the
			// destroyed views.
			waitUntil(() -> ShadowToast.shownToastCount() == 2);
		});
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		// TimerUser's exit flag is static, so it is cleared first to keep a flag left by an
		// earlier test from turning the first press into an exit.
		TimerUser.setIsExit(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 两秒后再按一次只是重新提示
		Thread.sleep(2500);
		// Clearing the toasts makes the next latest-toast check see only the toast from the second
		// press.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// This third press comes within two seconds of the second, so it finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
