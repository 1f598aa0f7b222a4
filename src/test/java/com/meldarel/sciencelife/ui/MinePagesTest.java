/*
 * Checks the "mine" list screens against the test server: MineReviewListActivity shows the
 * logged-in member's reviews with their news titles and opens the article on tap, reloads on
 * resume, and pages through a footer whose page number must not advance after a failed or offline
 * load. A second part checks that the question, share, about and feedback screens each show a back
 * button that finishes them. Reviews and collections are created through call() and members
 * through loginMember before the activity is built.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.ui.article.ArticleDetailHtmlActivity;
import com.meldarel.sciencelife.ui.mine.AboutActivity;
import com.meldarel.sciencelife.ui.mine.FeedBackActivity;
import com.meldarel.sciencelife.ui.mine.MineQuestionListActivity;
import com.meldarel.sciencelife.ui.mine.MineReviewListActivity;
import com.meldarel.sciencelife.ui.mine.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My reviews; my questions, share, about and feedback. */
public class MinePagesTest extends TestSupport {

	@Test
	public void myReviewsShowTheirNewsAndOpenTheArticle() throws Exception {
		String userId = loginMember(newPhone(), "secret1").getUserId();
		call("reviewMController/saveMReview", "ar_id", "101", "review_content", "很有意思", "member_id", userId);
		call("reviewMController/saveMReview", "ar_id", "102", "review_content", "想买一块", "member_id", userId);
		call("collectMController/saveMCollect", "member_id", userId, "ar_id", "101");

		Activity activity = Robolectric.buildActivity(MineReviewListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.mine_review_list_view);
		// The adapter count includes the pull header and the load-more footer, so two reviews give
		// 4.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Position 1 is the newest review, the one on article 102.
		assertEquals("想买一块", text(list, 1, R.id.review_content));
		assertEquals("新型固态电池续航翻倍", text(list, 1, R.id.review_news_title));
		assertEquals("量子计算机完成新测试", text(list, 2, R.id.review_news_title));

		// Position 2 is the older review, on article 101, which the member also collected.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailHtmlActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("newsId"));
		// The member reviewed 101 once and collected it, so both extras are 1.
		assertEquals(1L, detail.getLongExtra("reviewCount", -1));
		assertEquals(1L, detail.getLongExtra("isCollect", -1));
	}

	/** A new member who wrote reviews 1 to 6 (page 1: 6 to 2). */
	private static void writeSixReviews() throws Exception {
		String userId = loginMember(newPhone(), "secret1").getUserId();
		for (int i = 1; i <= 6; i++) {
			call("reviewMController/saveMReview", "ar_id", "203", "review_content", "评论" + i, "member_id", userId);
		}
	}

	@Test
	public void myReviewsFillOnResumeAndAFailedLoadStopsWithoutSkippingAPage() throws Exception {
		loginMember(newPhone(), "secret1");
		ActivityController<MineReviewListActivity> controller = Robolectric.buildActivity(MineReviewListActivity.class).setup();
		final Activity activity = controller.get();
		final View empty = activity.findViewById(R.id.empty_content);
		// A member with no reviews gets the empty view.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		writeSixReviews();
		// Pausing and resuming makes the screen load again, now seeing the six new reviews.
		controller.pause().resume();
		final ListView list = (ListView) activity.findViewById(R.id.mine_review_list_view);
		// Seven is the header, the five newest reviews of page 1 and the footer.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		assertEquals(View.GONE, empty.getVisibility());

		// Position 6 is the footer view, whose click loads the next page.
		final View footer = list.getAdapter().getView(6, null, list);
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			footer.performClick();
			// The footer hint returning to its idle text marks the failed load as finished.
			waitUntil(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint_textview)));
			// A screen opened while the server fails must still hide its loading panel.
			final Activity failed = Robolectric.buildActivity(MineReviewListActivity.class).setup().get();
			waitUntil(() -> failed.findViewById(R.id.loading_data).getVisibility() == View.GONE);
		});
		// Logs in a further new member with six reviews, so page 2 of the shown list holds only
		// the oldest review.
		writeSixReviews();
		network(false);
		footer.performClick();
		network(true);
		// 失败的和离线的加载更多之后，下一次仍取第 2 页
		footer.performClick();
		// One extra row means page 2 was fetched; a skipped page would add nothing.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		assertEquals("评论1", text(list, 6, R.id.review_content));
	}

	@Test
	public void questionsShareAboutAndFeedbackShowAndGoBack() {
		// Each page must show back_img, and clicking it must finish the page.
		for (Class<? extends Activity> page : new Class[] {MineQuestionListActivity.class, ShareActivity.class,
				AboutActivity.class, FeedBackActivity.class}) {
			Activity activity = Robolectric.buildActivity(page).setup().get();
			View back = activity.findViewById(R.id.back_img);
			assertTrue(page.getSimpleName(), back.isShown());
			back.performClick();
			assertTrue(page.getSimpleName(), activity.isFinishing());
		}
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertTrue(feedback.findViewById(R.id.edit_problem).isShown());
		assertTrue(feedback.findViewById(R.id.submit_btn).isShown());
	}
}
