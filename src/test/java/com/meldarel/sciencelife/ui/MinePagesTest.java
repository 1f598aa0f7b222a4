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

/** Jobs 16 and 17: my reviews; my questions, share, about and feedback. */
public class MinePagesTest extends TestSupport {

	@Test
	public void myReviewsShowTheirNewsAndOpenTheArticle() throws Exception {
		String userId = loginMember(newPhone(), "secret1").getUserId();
		call("reviewMController/saveMReview", "ar_id", "101", "review_content", "很有意思", "member_id", userId);
		call("reviewMController/saveMReview", "ar_id", "102", "review_content", "想买一块", "member_id", userId);
		call("collectMController/saveMCollect", "member_id", userId, "ar_id", "101");

		Activity activity = Robolectric.buildActivity(MineReviewListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.mine_review_list_view);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("想买一块", text(list, 1, R.id.review_content));
		assertEquals("新型固态电池续航翻倍", text(list, 1, R.id.review_news_title));
		assertEquals("量子计算机完成新测试", text(list, 2, R.id.review_news_title));

		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailHtmlActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("newsId"));
		assertEquals(1L, detail.getLongExtra("reviewCount", -1));
		assertEquals(1L, detail.getLongExtra("isCollect", -1));
	}

	@Test
	public void questionsShareAboutAndFeedbackShowAndGoBack() {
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
