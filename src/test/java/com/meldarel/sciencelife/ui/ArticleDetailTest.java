/*
 * Robolectric tests of ArticleDetailHtmlActivity against the local news server. Set-up data is
 * posted straight to the server with call; the checks go through the activity's views and then
 * read the server's lists back. The tests cover opening a detail page from a channel list, the
 * five newest reviews under the page, and sending a guest review whose count reaches the list row.
 * They also cover praising a review, collecting and uncollecting for a logged-in member, and both
 * ways into ReviewListActivity. The static helpers read XListView rows through the
 * HeaderViewListAdapter that wraps the data adapter once headers or a footer exist.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.ui.article.ArticleDetailHtmlActivity;
import com.meldarel.sciencelife.ui.common.ReviewListActivity;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The article detail page, its reviews, praise, collection and the review list links. */
public class ArticleDetailTest extends TestSupport {

	/** Number of data rows of an XListView (without its header and footer). */
	static int rows(XListView list) {
		// getWrappedAdapter().getCount() leaves out the pull header, any list header and the
		// load-more footer; a list with no adapter yet has 0 rows.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i of an XListView, bound by its adapter. */
	static View row(XListView list, int i) {
		// Shifts past the header views; the footer comes after the data, so it needs no shift.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** data.list of a stand-in reply. */
	static JsonArray list(JsonObject reply) {
		return reply.getAsJsonObject("data").getAsJsonArray("list");
	}

	/** A guest review posted straight to the stand-in (set-up). */
	static void review(String newsId, String content) throws Exception {
		// member_id is the text "null" rather than a member's id.
		call("reviewMController/saveMReview", "ar_id", newsId, "review_content", content, "member_id", "null");
	}

	/** The newest review of an article on the server. */
	static JsonObject newestReview(String newsId) throws Exception {
		// One row of page 1 is the newest review only if the server lists reviews newest first, as
		// the detail checks also expect.
		return list(call("reviewMController/reviewMList", "ar_id", newsId, "page", "1", "rows", "1")).get(0)
				.getAsJsonObject();
	}

	/** The member's collection of one type (0 article, 1 picture) on the server. */
	static JsonArray collected(String memberId, String type) throws Exception {
		return list(call("collectMController/collectMList", "member_id", memberId, "type", type, "page", "1",
				"rows", "10"));
	}

	/** First article of channel 1 as the channel list hands it over. */
	static NewsInfo article(String memberId) throws Exception {
		// The row is turned back into JSON text and parsed into NewsInfo with the same GsonTools
		// the app uses.
		return GsonTools.getBean(list(call("newsMController/newsMList", "at_id", "1", "page", "1", "rows", "1",
				"type", "0", "member_id", memberId)).get(0).toString(), NewsInfo.class);
	}

	static int resId(ImageButton button) {
		// Compares the resource the drawable was created from, since the drawables themselves
		// cannot be compared.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static ArticleDetailHtmlActivity open(NewsInfo newsInfo, int click) {
		// click travels with newsInfo and is later handed on to the review list.
		Intent intent = new Intent().putExtra("newsInfo", newsInfo).putExtra("click", click);
		return Robolectric.buildActivity(ArticleDetailHtmlActivity.class, intent).setup().get();
	}

	private static XListView channel(FragmentActivity host, int position, String channelId) {
		return (XListView) channelPage(host, position, channelId).findViewById(R.id.article_list_view);
	}

	@Test
	public void openedFromChannelListShowsPageAndNewestReviewsAndSentReviewRaisesListCount() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final XListView news = channel(host, 0, "1");
		// 相邻频道的页面也活着：它的第 4 条是别的新闻
		final XListView neighbour = channel(host, 1, "2");
		// Two header views mean the headline header was added beside the pull header; more than
		// three rows on both pages makes row 3 exist.
		waitUntil(() -> news.getHeaderViewsCount() == 2 && rows(news) > 3 && rows(neighbour) > 3);
		// Saved before any review is posted, so the neighbour's row can later be checked
		// unchanged.
		String neighbourCount = text(row(neighbour, 3), R.id.news_article_review_count);
		// 头条在列表头部，点第 4 条新闻（位置 = 下拉头 + 头条 + 3）
		news.performItemClick(row(news, 3), 2 + 3, 3);
		// The click starts the detail activity through the host; that Intent is reused below to
		// open it.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ArticleDetailHtmlActivity.class.getName(), intent.getComponent().getClassName());
		// click is 3, the data row index of the tapped item.
		assertEquals(3, intent.getIntExtra("click", -1));
		String newsId = ((NewsInfo) intent.getSerializableExtra("newsInfo")).getNewsId();
		// Read before the six reviews are posted, so it is the count the row showed when tapped.
		String countBefore = text(row(news, 3), R.id.news_article_review_count);
		// Six reviews, one more than the detail page shows, so the oldest one must be left out.
		for (int i = 1; i <= 6; i++) {
			review(newsId, "详情评论" + i);
		}

		final ArticleDetailHtmlActivity detail = Robolectric.buildActivity(ArticleDetailHtmlActivity.class, intent)
				.setup().get();
		WebView webView = (WebView) detail.findViewById(R.id.detail_html);
		assertEquals(UrlData.ARTICLE_DETAIL + "?ar_id=" + newsId, shadowOf(webView).getLastLoadedUrl());
		// onPageFinished is called by hand because the shadow WebView loads no page; it is what
		// reveals the scroll view.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.scroll_view).getVisibility());
		final XListView reviews = (XListView) detail.findViewById(R.id.hot_review_list_view);
		waitUntil(() -> rows(reviews) > 0);
		// Six posted, five shown.
		assertEquals(5, rows(reviews));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hot_review_ll).getVisibility());
		for (int i = 0; i < 5; i++) {
			// Newest first: row 0 is 详情评论6 and row 4 is 详情评论2.
			assertEquals("详情评论" + (6 - i), text(row(reviews, i), R.id.review_content));
		}

		// 游客写评论并发送
		detail.findViewById(R.id.write_review).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_review_ll).getVisibility());
		((EditText) detail.findViewById(R.id.edit_review)).setText("游客的评论");
		detail.findViewById(R.id.send_review).performClick();
		// The sent review appears at the top once the reply has been handled.
		waitUntil(() -> "游客的评论".equals(text(row(reviews, 0), R.id.review_content)));
		JsonObject saved = newestReview(newsId);
		assertEquals("游客的评论", saved.get("reviewContent").getAsString());
		assertEquals("游客", saved.get("creater").getAsString());
		// The input box is cleared after a successful send.
		assertEquals("", ((EditText) detail.findViewById(R.id.edit_review)).getText().toString());
		// 列表页的评论数经 EventBus 加一
		int before = Integer.parseInt(countBefore.replace(" 评", ""));
		// Example: a row that showed "12 评" must now show "13 评".
		assertEquals((before + 1) + " 评", text(row(news, 3), R.id.news_article_review_count));
		// 只有被评论的新闻加一
		assertEquals(neighbourCount, text(row(neighbour, 3), R.id.news_article_review_count));
	}

	@Test
	public void praiseRaisesTheCountOnServerAndInRow() throws Exception {
		// Fetched as a guest, with no member id.
		NewsInfo newsInfo = article("null");
		// Being the newest review, it is row 0 of the detail list.
		review(newsInfo.getNewsId(), "待点赞");
		ArticleDetailHtmlActivity detail = open(newsInfo, -1);
		final XListView reviews = (XListView) detail.findViewById(R.id.hot_review_list_view);
		waitUntil(() -> rows(reviews) > 0);
		assertEquals("待点赞", text(row(reviews, 0), R.id.review_content));

		// Tapping the praise count sends the praise; the row's text and the server's praiseCount
		// both reach 1.
		row(reviews, 0).findViewById(R.id.review_praise_count).performClick();
		waitUntil(() -> "1".equals(text(row(reviews, 0), R.id.review_praise_count)));
		assertEquals(1, newestReview(newsInfo.getNewsId()).get("praiseCount").getAsInt());
	}

	@Test
	public void collectAsksGuestToLoginThenTogglesIconAndServerCollection() throws Exception {
		ArticleDetailHtmlActivity guest = open(article("null"), -1);
		// With no logged-in user, tapping collect only opens LoginActivity.
		guest.findViewById(R.id.collect_img).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// A fresh phone number gives a new member with an empty collection.
		final String memberId = loginMember(newPhone(), "secret1").getUserId();
		NewsInfo newsInfo = article(memberId);
		ArticleDetailHtmlActivity detail = open(newsInfo, -1);
		final ImageButton collect = (ImageButton) detail.findViewById(R.id.collect_img);
		// The article starts uncollected, shown by the collect_icon drawable.
		assertEquals(R.drawable.collect_icon, resId(collect));
		collect.performClick();
		waitUntil(() -> resId(collect) == R.mipmap.collect_press);
		// Type "0" is the article collection, and its first entry must be this article.
		assertEquals(newsInfo.getNewsId(), collected(memberId, "0").get(0).getAsJsonObject().get("newsId").getAsString());

		collect.performClick();
		waitUntil(() -> resId(collect) == R.drawable.collect_icon);
		// A second tap removes it again: the icon goes back and the collection is empty.
		assertEquals(0, collected(memberId, "0").size());
	}

	@Test
	public void reviewCountAndLoadMoreOpenTheReviewList() throws Exception {
		NewsInfo newsInfo = article("null");
		// Five reviews, the number the detail list shows.
		for (int i = 0; i < 5; i++) {
			review(newsInfo.getNewsId(), "够五条");
		}
		// 7 is checked to come back unchanged in both intents.
		ArticleDetailHtmlActivity detail = open(newsInfo, 7);
		detail.findViewById(R.id.news_review_count).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(newsInfo.getNewsId(), intent.getStringExtra("newsId"));
		assertEquals(7, intent.getIntExtra("click", -1));

		final XListView reviews = (XListView) detail.findViewById(R.id.hot_review_list_view);
		// Waiting for five rows makes sure the reviews have loaded before the footer is tapped.
		waitUntil(() -> rows(reviews) == 5);
		// 最后一项是“查看更多”底部
		reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews).performClick();
		// The footer's tap opens the same review list with the same newsId and click.
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(newsInfo.getNewsId(), intent.getStringExtra("newsId"));
		assertEquals(7, intent.getIntExtra("click", -1));
	}
}
