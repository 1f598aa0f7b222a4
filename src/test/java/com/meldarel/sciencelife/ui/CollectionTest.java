/*
 * Tests the member's collection screen. It has three pager pages, for articles, pictures and
 * videos, filled from the server's collection. The tests check that tabs and pager stay in step,
 * that row taps open detail activities, and that uncollect flags remove rows both on screen and on
 * the server. Each test logs in a fresh member and saves collections through the server API before
 * or while CollectionActivity loads them. rows() waits on adapter counts that include one header
 * and one footer.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.ui.article.ArticleDetailHtmlActivity;
import com.meldarel.sciencelife.ui.mine.CollectionActivity;
import com.meldarel.sciencelife.ui.picture.PictureDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My collection. */
public class CollectionTest extends TestSupport {

	/**
	 * Member id set by openCollection and collectElevenArticles; serverCollection queries with it,
	 * so one of them must run first.
	 */
	private String userId;

	/** A member who collected articles 101 and 102, atlas 501 and video 115, in that order. */
	private Activity openCollection() throws Exception {
		userId = loginMember(newPhone(), "secret1").getUserId();
		// Saved in this order, and the article page lists newest first: 102 in row 1, then 101 in
		// row 2.
		for (String id : new String[] {"101", "102", "501", "115"}) {
			call("collectMController/saveMCollect", "member_id", userId, "ar_id", id);
		}
		return Robolectric.buildActivity(CollectionActivity.class).setup().get();
	}

	/** The list's rows once it shows n of them (header and footer left out). */
	private static ListView rows(final Activity activity, int listId, final int n) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		// n plus 2 covers the header and footer items, so n of 0 waits for an emptied list of 2
		// items.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2);
		return list;
	}

	/** The news ids the server keeps in the member's collection of one type. */
	private JsonArray serverCollection(String type) throws Exception {
		// Page 1 of up to 10; the tests pass type 0, 1 and 2 after removing an article, a picture
		// and a video.
		return call("collectMController/collectMList", "member_id", userId, "type", type, "page", "1", "rows", "10")
				.getAsJsonObject("data").getAsJsonArray("list");
	}

	@Test
	public void pagesListTheCollectionAndTabsFollowThePager() throws Exception {
		Activity activity = openCollection();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.collection_viewpager);
		ListView articles = rows(activity, R.id.article_list_view, 2);
		assertEquals("新型固态电池续航翻倍", text(articles, 1, R.id.collection_article_title));
		assertEquals("量子计算机完成新测试", text(articles, 2, R.id.collection_article_title));
		ListView pictures = rows(activity, R.id.picture_list_view, 1);
		assertEquals("机器人博览会", text(pictures, 1, R.id.picture_title_three));

		// Both directions are checked: a tab click moves the pager, and a pager move selects the
		// matching tab and deselects the others.
		activity.findViewById(R.id.picture_tab).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.picture_tab).isSelected());
		assertFalse(activity.findViewById(R.id.article_tab).isSelected());
		pager.setCurrentItem(2);
		assertTrue(activity.findViewById(R.id.video_tab).isSelected());
		assertFalse(activity.findViewById(R.id.picture_tab).isSelected());
		ListView videos = rows(activity, R.id.video_list_view, 1);
		assertEquals("视频：走进机器人工厂", text(videos, 1, R.id.collection_article_title));
		activity.findViewById(R.id.article_tab).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.article_tab).isSelected());
	}

	@Test
	public void rowTapOpensItsDetailAndUncollectRemovesTheRow() throws Exception {
		Activity activity = openCollection();
		ListView articles = rows(activity, R.id.article_list_view, 2);
		// Null is passed as the view; position 2 is the second row, news 101, whose intent also
		// carries click 1.
		articles.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailHtmlActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", ((NewsInfo) detail.getSerializableExtra("newsInfo")).getNewsId());
		assertEquals(1, detail.getIntExtra("click", -1));

		ListView pictures = rows(activity, R.id.picture_list_view, 1);
		pictures.performItemClick(null, 1, 1);
		detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", ((NewsInfo) detail.getSerializableExtra("newsInfo")).getNewsId());

		View row = articles.getAdapter().getView(1, null, articles);
		// Uncollecting row 1, news 102, must leave one row on screen and only 101 in the server's
		// type 0 collection.
		row.findViewById(R.id.collection_article_flag).performClick();
		rows(activity, R.id.article_list_view, 1);
		assertEquals("量子计算机完成新测试", text(articles, 1, R.id.collection_article_title));
		assertEquals(1, serverCollection("0").size());
		assertEquals("101", serverCollection("0").get(0).getAsJsonObject().get("newsId").getAsString());

		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.picture_collection_flag_three).performClick();
		// The picture removal is checked only on the server, so the test waits until that
		// collection is empty.
		waitUntil(() -> serverCollection("1").size() == 0);

		((ViewPager) activity.findViewById(R.id.collection_viewpager)).setCurrentItem(2);
		ListView videos = rows(activity, R.id.video_list_view, 1);
		videos.performItemClick(null, 1, 1);
		detail = shadowOf(activity).getNextStartedActivity();
		// A collected video opens the same HTML article detail as an article does.
		assertEquals(ArticleDetailHtmlActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("115", ((NewsInfo) detail.getSerializableExtra("newsInfo")).getNewsId());
		videos.getAdapter().getView(1, null, videos).findViewById(R.id.collection_article_flag).performClick();
		rows(activity, R.id.video_list_view, 0);
		assertEquals(0, serverCollection("2").size());
	}

	/** Whether the view with this id on the page that holds the list is visible. */
	private static boolean shown(Activity activity, int listId, int id) {
		// The empty and loading views are siblings of the list, so they are found through the
		// list's parent page.
		return ((View) activity.findViewById(listId).getParent()).findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A new member who collected atlas 501 and articles 101 to 111 (page 1: 111 to 102). */
	private void collectElevenArticles() throws Exception {
		userId = loginMember(newPhone(), "secret1").getUserId();
		// Id 100 saves atlas 501 instead, so ids 101 to 111 give eleven articles. Newest first,
		// page 1 holds 10 of them and page 2 holds 101.
		for (int id = 100; id <= 111; id++) {
			call("collectMController/saveMCollect", "member_id", userId, "ar_id", id == 100 ? "501" : "" + id);
		}
	}

	@Test
	public void emptyPagesFillOnResumeAndFailedLoadsStopWithoutSkippingAPage() throws Exception {
		loginMember(newPhone(), "secret1");
		// The controller is kept so that the same activity can be paused and resumed once the
		// collections exist.
		ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
		final Activity activity = controller.get();
		waitUntil(() -> shown(activity, R.id.article_list_view, R.id.empty_content)
				&& shown(activity, R.id.picture_list_view, R.id.empty_content));
		collectElevenArticles();
		// Resuming must reload both pages that were empty before.
		controller.pause().resume();
		ListView articles = rows(activity, R.id.article_list_view, 10);
		rows(activity, R.id.picture_list_view, 1);
		assertFalse(shown(activity, R.id.article_list_view, R.id.empty_content));
		assertFalse(shown(activity, R.id.picture_list_view, R.id.empty_content));

		// Position 11 is the footer: the header is at 0 and the ten rows at 1 to 10.
		final View footer = articles.getAdapter().getView(11, null, articles);
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			footer.performClick();
			// The hint going back to its idle text shows that the failed load has ended.
			waitUntil(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint_textview)));
			// 离开页面后才到的失败不使应用崩溃；页面不停在加载中
			Robolectric.buildActivity(CollectionActivity.class).setup().pause().stop().destroy();
			// A new activity opened while the server fails must not stay on loading_data on any of
			// its three pages.
			final Activity failed = Robolectric.buildActivity(CollectionActivity.class).setup().get();
			waitUntil(() -> !shown(failed, R.id.article_list_view, R.id.loading_data)
					&& !shown(failed, R.id.picture_list_view, R.id.loading_data));
			((ViewPager) failed.findViewById(R.id.collection_viewpager)).setCurrentItem(2);
			waitUntil(() -> !shown(failed, R.id.video_list_view, R.id.loading_data));
		});
		// A new member collects the same eleven articles before the offline tap and the online tap
		// that follows.
		collectElevenArticles();
		network(false);
		footer.performClick();
		network(true);
		// 失败的和离线的加载更多之后，下一次仍取第 2 页
		footer.performClick();
		// Neither the failed nor the offline tap advanced the page, so this tap fetches page 2:
		// row 11 is news 101.
		rows(activity, R.id.article_list_view, 11);
		assertEquals("量子计算机完成新测试", text(articles, 11, R.id.collection_article_title));
	}
}
