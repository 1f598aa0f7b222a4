/*
 * Exercises ReviewListActivity for one article against reviews stored on the test server. It
 * covers paging ten reviews at a time through the list's last row, pull-to-refresh through
 * synthetic touch events, praising a row, and sending a review as a member or into an empty list.
 * It also checks how a failed or emptied refresh leaves the list. Subscriber collects the objects
 * of MyEventBus events, so a test can check what a send posts. One test builds a ReviewListAdapter
 * directly to check how a reused row view is reset.
 */
package com.meldarel.sciencelife.ui;

import static com.meldarel.sciencelife.ui.ArticleDetailTest.list;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.newestReview;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.review;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.row;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.MyEventBus;
import com.meldarel.sciencelife.bean.Review;
import com.meldarel.sciencelife.ui.adapter.ReviewListAdapter;
import com.meldarel.sciencelife.ui.common.ReviewListActivity;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The review list of one article. */
public class ReviewListTest extends TestSupport {

	/** Records the MyEventBus events posted while it is registered. */
	public static class Subscriber {
		/**
		 * Filled on the main thread and read by the test after the send. An ArrayList is enough,
		 * since events arrive on the main thread.
		 */
		final List<Object> clicks = new ArrayList<Object>();

		/**
		 * EventBus finds this method by its onEventMainThread name and calls it on the main thread
		 * for each MyEventBus posted while the subscriber is registered.
		 */
		public void onEventMainThread(MyEventBus event) {
			clicks.add(event.getObj());
		}
	}

	private static ReviewListActivity open(String newsId, int click) {
		// The activity reads both extras: the article id that filters reviews, and an int under
		// "click" (the tests pass -1 or 4).
		Intent intent = new Intent().putExtra("newsId", newsId).putExtra("click", click);
		return Robolectric.buildActivity(ReviewListActivity.class, intent).setup().get();
	}

	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at x 10 and the given y, fed straight to the list's onTouchEvent
		// with down time and event time both set to now.
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void listsPagesRefreshesAndPraises() throws Exception {
		// Twelve reviews make a full first page of 10 and a second page of 2. The server lists
		// newest first, so 列表评论12 heads the list.
		for (int i = 1; i <= 12; i++) {
			review("301", "列表评论" + i);
		}
		// 用户用手指操作时处于触摸模式，列表没有选中项
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ReviewListActivity activity = open("301", -1);
		final XListView list = (XListView) activity.findViewById(R.id.review_list_view);
		waitUntil(() -> rows(list) > 0);
		assertEquals(10, rows(list));
		assertEquals("列表评论12", text(row(list, 0), R.id.review_content));

		// 加载更多：第 2 页接在后面
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(list) > 10);
		// Page 2 holds the two oldest reviews, appended after row 9: 列表评论2 at position 10 and
		// 列表评论1 at position 11.
		assertEquals("列表评论2", text(row(list, 10), R.id.review_content));
		assertEquals("列表评论1", text(row(list, 11), R.id.review_content));

		// 下拉刷新：回到第 1 页，新评论在最上面
		review("301", "刷新后的评论");
		pull(list);
		waitUntil(() -> "刷新后的评论".equals(text(row(list, 0), R.id.review_content)));
		// The refresh replaces the list with page 1 again, so 13 reviews still show as 10 rows.
		assertEquals(10, rows(list));

		row(list, 0).findViewById(R.id.review_praise_count).performClick();
		waitUntil(() -> "1".equals(text(row(list, 0), R.id.review_praise_count)));
		// The praise reached the server: the newest review for 301, the one clicked, now counts 1.
		assertEquals(1, newestReview("301").get("praiseCount").getAsInt());
	}

	@Test
	public void sentReviewGoesOnTopPostsTheNewsIdAndCanBePraised() throws Exception {
		String nickname = loginMember(newPhone(), "secret1").getNickname();
		review("302", "早先的评论");
		Subscriber subscriber = new Subscriber();
		// Registered before the activity is built so no event is missed. Unregistered in finally,
		// so a failed assertion does not leave it subscribed for later tests.
		EventBus.getDefault().register(subscriber);
		try {
			ReviewListActivity activity = open("302", 4);
			final XListView list = (XListView) activity.findViewById(R.id.review_list_view);
			waitUntil(() -> rows(list) > 0);
			((EditText) activity.findViewById(R.id.edit_review)).setText("会员的评论");
			activity.findViewById(R.id.send_review).performClick();
			waitUntil(() -> "会员的评论".equals(text(row(list, 0), R.id.review_content)));
			assertEquals(nickname, text(row(list, 0), R.id.review_user_name));
			assertEquals("早先的评论", text(row(list, 1), R.id.review_content));
			assertEquals("会员的评论", newestReview("302").get("reviewContent").getAsString());
			assertEquals(nickname, newestReview("302").get("creater").getAsString());
			// Exactly one event was posted, and its object prints as the article id 302.
			assertEquals("[302]", subscriber.clicks.toString());
			// 列表重新取回服务器保存的评论：有时间，能点赞
			waitUntil(() -> !text(row(list, 0), R.id.review_time).isEmpty());
			row(list, 0).findViewById(R.id.review_praise_count).performClick();
			waitUntil(() -> "1".equals(text(row(list, 0), R.id.review_praise_count)));
			assertEquals(1, newestReview("302").get("praiseCount").getAsInt());
		} finally {
			EventBus.getDefault().unregister(subscriber);
		}
	}

	@Test
	public void firstReviewOfAnEmptyListIsShown() throws Exception {
		// 专题 304 没有评论页，别的测试不评论它
		assertEquals(0, list(call("reviewMController/reviewMList", "ar_id", "304", "page", "1", "rows", "1")).size());
		final ReviewListActivity activity = open("304", -1);
		// With no reviews, the activity shows empty_content in place of the list.
		waitUntil(() -> activity.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);
		((EditText) activity.findViewById(R.id.edit_review)).setText("第一条评论");
		activity.findViewById(R.id.send_review).performClick();
		final XListView list = (XListView) activity.findViewById(R.id.review_list_view);
		// The first send turns the empty view into a one-row list.
		waitUntil(() -> rows(list) == 1);
		assertEquals("第一条评论", text(row(list, 0), R.id.review_content));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_content).getVisibility());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRefreshStopsAndAnEmptyOneEmptiesTheList() throws Exception {
		review("203", "服务器重启前的评论");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		final ReviewListActivity activity = open("203", -1);
		final XListView list = (XListView) activity.findViewById(R.id.review_list_view);
		waitUntil(() -> rows(list) == 1);
		// This is the pull-to-refresh header; its height returning to 0 marks the refresh as
		// stopped.
		final View header = list.findViewById(R.id.xlistview_header_content);
		// serverFailing is given a success:false body, so the wait passes only if the header also
		// collapses after a failed refresh.
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			pull(list);
			waitUntil(() -> header.getLayoutParams().height == 0);
		});
		// 重启的服务器没有评论：刷新后列表为空
		pull(list);
		waitUntil(() -> activity.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);
		// 列表里不再显示原来的评论行
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list.findViewById(R.id.review_content));
	}

	private static void pull(XListView list) {
		// Down at y 0, a move to 600, then up at 600: a 600-pixel downward drag, which these tests
		// use as a pull-to-refresh.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
	}

	@Test
	public void aRowReusedForAGuestReviewDropsTheOldPortraitAndTime() throws Exception {
		// 第 2 条是游客的评论：没有头像，时间也没有
		List<Review> reviews = GsonTools.getBeans("[{\"reviewPortrait\":\"http://127.0.0.1/a.png\","
				+ "\"createTime\":\"2016-06-20 12:00:00\"},{\"creater\":\"游客\"}]", new TypeToken<List<Review>>() {}.getType());
		ReviewListAdapter adapter = new ReviewListAdapter(Robolectric.buildActivity(Activity.class).setup().get(), reviews);
		// Row 0 is built fresh and then reused as the convert view for row 1, as a scrolling list
		// would do. The second review has only a creator, so Gson leaves its portrait and
		// createTime null.
		View row = adapter.getView(0, null, null);
		SimpleDraweeView portrait = (SimpleDraweeView) row.findViewById(R.id.review_user_portrait);
		// Succeeds, showing that row 0 set an image.
		imageUri(portrait);
		adapter.getView(1, row, null);
		// Rebinding to the guest review must clear row 0's portrait, so imageUri now throws
		// instead of returning the old URI.
		assertThrows(NoSuchFieldException.class, () -> imageUri(portrait));
		assertEquals("", text(row, R.id.review_time));
	}

	@Test
	public void emptyReviewShowsTheServersErrorMsg() throws Exception {
		review("303", "有一条");
		ReviewListActivity activity = open("303", -1);
		final XListView list = (XListView) activity.findViewById(R.id.review_list_view);
		waitUntil(() -> rows(list) > 0);
		final int count = rows(list);
		// The edit box is left empty. The server trims review_content and rejects empty text with
		// this message, which the activity shows as a toast without adding a row.
		activity.findViewById(R.id.send_review).performClick();
		waitUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, rows(list));
	}
}
