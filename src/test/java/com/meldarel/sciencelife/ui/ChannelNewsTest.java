/*
 * Tests one news channel page: the headline carousel at the top of the list, list rows that open
 * detail activities, paging through the footer, pull-to-refresh, and the empty and offline states.
 * Each test builds a host activity, through show or through MainActivity. It then calls list(),
 * which waits for the adapter to reach an expected item count before any row is tapped or read.
 * Counts are given as header views plus news rows, and the footer adds one more item. So a channel
 * with headlines has two headers and its first news at position 2. tap and tapForToast read
 * started intents from the host field, so host must be set before they run.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.ui.adapter.ArticleListAdapter;
import com.meldarel.sciencelife.ui.article.ArticleDetailHtmlActivity;
import com.meldarel.sciencelife.ui.picture.PictureDetailActivity;
import com.meldarel.sciencelife.utils.GsonTools;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** One channel's headline carousel and news list. */
public class ChannelNewsTest extends TestSupport {

	/**
	 * Activity whose started intents tap and tapForToast read; show sets it, and the MainActivity
	 * test assigns it directly.
	 */
	private FragmentActivity host;

	/** Shows the channel's page as ArticleChildFragmentAdapter makes it and returns its view. */
	private View show(String channelId) {
		// 像手机一样处于触摸模式（否则ListView会选中一行，头条后到时列表不在顶部，下拉不会刷新）
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		return channelPage(host, 0, channelId);
	}

	/** Waits until the list holds rows+headers+footer items. */
	private static ListView list(View view, int headers, int rows) throws Exception {
		ListView list = (ListView) view.findViewById(R.id.article_list_view);
		// The footer is one more adapter item, so 2 headers and 10 rows means waiting for 13
		// items. Checking the header count as well keeps a list whose headline header is missing
		// from matching the same total.
		waitUntil(() -> list.getAdapter() != null && list.getHeaderViewsCount() == headers
				&& list.getAdapter().getCount() == headers + rows + 1);
		return list;
	}

	/** Taps a list row and returns the news the started activity got. */
	private NewsInfo tap(ListView list, int position, Class<? extends Activity> expected) {
		// performItemClick needs a view, so one is built from the adapter for that position; the
		// position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity takes the next started intent; if the tap started nothing it is
		// null, and the next line fails.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return (NewsInfo) intent.getSerializableExtra("newsInfo");
	}

	@Test
	public void channelPageShowsHeadlinesAndNewsThatOpen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 0 is looked up under the tag FragmentPagerAdapter gives it inside
		// article_view_pager, so the wait ends once the first channel fragment exists.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ArticleFragment").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.article_view_pager + ":0") != null);
		host = main;
		View page = main.getSupportFragmentManager().findFragmentByTag("ArticleFragment").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.article_view_pager + ":0").getView();
		// The first channel has headlines, so it waits for two headers; position 1 is the headline
		// carousel.
		ListView list = list(page, 2, 10);
		View headline = list.getAdapter().getView(1, null, list);
		assertEquals("机器人博览会", text(headline, R.id.news_headline_title));
		// The counter reads position over total: the first of three headlines.
		assertEquals("1/3", text(headline, R.id.news_headline_num));
		assertEquals(View.GONE, page.findViewById(R.id.loading_data).getVisibility());
		// 有头条时第一条新闻在列表第2项
		NewsInfo first = tap(list, 2, ArticleDetailHtmlActivity.class);
		assertEquals("101", first.getNewsId());
		assertEquals("量子计算机完成新测试", first.getNewsTitle());
	}

	@Test
	public void carouselTurnsItselfAndOpensThePictureHeadline() throws Exception {
		View view = show("1");
		ListView list = list(view, 2, 10);
		View headline = list.getAdapter().getView(1, null, list);
		ViewPager pager = (ViewPager) headline.findViewById(R.id.img_scroll_view);
		// The carousel's pages appear after layout, so the test waits for a child before tapping
		// its image.
		waitUntil(() -> pager.getChildCount() > 0);
		// The first headline is a picture news, 501, and its image opens PictureDetailActivity.
		pager.getChildAt(0).findViewById(R.id.headline_img).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("501", ((NewsInfo) intent.getSerializableExtra("newsInfo")).getNewsId());

		// Five seconds on the main looper must turn the carousel by exactly one page: item 1,
		// counter 2/3 and the second headline's title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(headline, R.id.news_headline_num));
		assertEquals("量子计算机完成新测试", text(headline, R.id.news_headline_title));
	}

	@Test
	public void aRowReusedForANewsWithoutCoverDropsTheOldCover() throws Exception {
		// Two news of channel 1, page 1, taken straight from the server as a JSON array.
		JsonArray news = ArticleDetailTest.list(call("newsMController/newsMList", "at_id", "1", "page", "1", "rows", "2", "type", "0"));
		// 第 2 条新闻没有封面
		news.get(1).getAsJsonObject().remove("imgUrl");
		// The adapter is built outside any list, so the test controls which row view getView is
		// given to reuse.
		ArticleListAdapter adapter = new ArticleListAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
				GsonTools.<NewsInfo>getBeans(news.toString(), new TypeToken<List<NewsInfo>>() {}.getType()));
		View row = adapter.getView(0, null, null);
		SimpleDraweeView cover = (SimpleDraweeView) row.findViewById(R.id.news_article_cover);
		imageUri(cover); // 第 1 条新闻的封面已请求
		// Passing the first row back as convertView makes the adapter rebind it for the news
		// without a cover.
		adapter.getView(1, row, null);
		// 没有封面：控制器不再带第 1 条新闻的图片请求
		assertThrows(NoSuchFieldException.class, () -> imageUri(cover));
	}

	@Test
	public void loadMoreStopsAtAShortPageAndRefreshStartsAgain() throws Exception {
		View view = show("1");
		ListView list = list(view, 2, 10);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// A full first page of 10 leaves the footer clickable. Page 2 adds 6 rows for 16 in all, a
		// short page, so afterwards the footer is no longer clickable.
		assertTrue(footer.isClickable());
		footer.performClick();
		list(view, 2, 16);
		assertFalse(footer.isClickable());
		// 视频和专题新闻只提示
		tapForToast(list, 16, "暂不支持进入视频新闻页,敬请期待");
		// With two headers, rows sit at positions 2 to 17, so 16 and 17 are the last two rows of
		// page 2.
		tapForToast(list, 17, "暂不支持进入专题新闻页,敬请期待");

		// 下拉超过头部高度后松手即刷新
		pull(list);
		// Refresh reloads page 1 only: the list falls back to 10 rows and the footer is clickable
		// again.
		list(view, 2, 10);
		assertTrue(footer.isClickable());
		// 从第1页重新开始：再加载更多又是第2页
		footer.performClick();
		list(view, 2, 16);
	}

	@Test
	public void aPullMadeOfflineDoesNotStickTheList() throws Exception {
		View view = show("1");
		ListView list = list(view, 2, 10);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		list(view, 2, 16);
		// Pulling while offline must toast no_network; the later online pull and load-more check
		// that the list still pages from 1, then 2.
		network(false);
		pull(list);
		assertEquals(host.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		// 网络恢复后再下拉：重新取第1页，查看更多又取第2页
		network(true);
		pull(list);
		list(view, 2, 10);
		footer.performClick();
		list(view, 2, 16);
	}

	@Test
	public void aFailedLoadMoreCanBeTappedAgainForTheSamePage() throws Exception {
		View view = show("1");
		ListView list = list(view, 2, 10);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Inside serverFailing, the load-more reply carries success false and ends in the service
		// error toast. The tap after the block must still fetch page 2, giving 16 rows.
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			footer.performClick();
			waitUntil(() -> host.getString(R.string.service_error_toast_msg).equals(ShadowToast.getTextOfLatestToast()));
		});
		footer.performClick();
		list(view, 2, 16);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		// All three events share one timestamp; the finger moves from y 10 down to y 300 before
		// release.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	private void tapForToast(ListView list, int position, String toast) {
		// Video and special news rows must only toast: the assertion after the toast checks that
		// no activity was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void withoutHeadlinesTheFirstNewsIsPositionOneAndAnEmptyChannelSaysSo() throws Exception {
		// Channel 2 has no headlines, so one header and 5 rows, with its first news at position 1.
		// Five rows is less than a full page of 10, so the footer is not clickable.
		ListView list = list(show("2"), 1, 5);
		assertEquals("201", tap(list, 1, ArticleDetailHtmlActivity.class).getNewsId());
		// 短的第一页没有加载更多
		assertFalse(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).isClickable());

		// Channel 9 has no news and must end on the empty_content view.
		View empty = show("9");
		waitUntil(() -> empty.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noNetworkShowsRetryWhichLoadsTheNews() throws Exception {
		// Offline before the page is shown: no_network is visible and loading_data is hidden.
		// Retry while still offline only toasts; once online, retry hides no_network and loads the
		// list.
		network(false);
		View view = show("1");
		assertEquals(View.VISIBLE, view.findViewById(R.id.no_network).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.loading_data).getVisibility());
		view.findViewById(R.id.nonetwork_retry).performClick();
		assertEquals(host.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		network(true);
		view.findViewById(R.id.nonetwork_retry).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.no_network).getVisibility());
		list(view, 2, 10);
		assertEquals(View.VISIBLE, view.findViewById(R.id.article_list_view).getVisibility());
	}
}
