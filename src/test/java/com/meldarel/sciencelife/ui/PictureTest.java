/*
 * Checks the picture tab's list in MainActivity and PictureDetailActivity against the test server.
 * pictureNews fetches the same first page the list loads, so rows and detail pages can be compared
 * field by field with server JSON; list, row, rows, resId and collected come from
 * ArticleDetailTest. Each list row shows one of three layouts picked by the item's tag, with that
 * many covers, and the detail pager holds one page per picture plus a final page of four atlases.
 * open builds the detail screen with a click extra of 2, while a tap in the list passes 1.
 */
package com.meldarel.sciencelife.ui;

import static com.meldarel.sciencelife.ui.ArticleDetailTest.collected;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.list;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.resId;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.row;
import static com.meldarel.sciencelife.ui.ArticleDetailTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.NewsInfo;
import com.meldarel.sciencelife.ui.common.ReviewListActivity;
import com.meldarel.sciencelife.ui.picture.PictureDetailActivity;
import com.meldarel.sciencelife.ui.widget.XListView;
import com.meldarel.sciencelife.utils.GsonTools;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture tab's list and the picture detail pager. */
public class PictureTest extends TestSupport {

	/** The URI the SimpleDraweeView with this id asked Fresco for. */
	private static String uri(View view, int id) throws Exception {
		return imageUri((SimpleDraweeView) view.findViewById(id)).toString();
	}

	/** The picture news of the server's first page, as the picture list receives them. */
	private static JsonArray pictureNews() throws Exception {
		// Type 1 and 10 rows per page match the picture list's first load, with at_id sent as the
		// text "null".
		return list(call("newsMController/newsMList", "at_id", "null", "page", "1", "rows", "10", "type", "1"));
	}

	private static PictureDetailActivity open(NewsInfo newsInfo) {
		Intent intent = new Intent().putExtra("newsInfo", newsInfo).putExtra("click", 2);
		return Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
	}

	@Test
	public void pictureTabListsRowsByTagAndTapOpensThatItem() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.picture_tab).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		View tab = main.getSupportFragmentManager().findFragmentByTag("PictureFragment").getView();
		final XListView list = (XListView) tab.findViewById(R.id.picture_list_view);
		// Waits until rows arrive, then checks the count matches the server page.
		waitUntil(() -> rows(list) > 0);
		JsonArray expected = pictureNews();
		assertEquals(expected.size(), rows(list));
		// Indexed by tag, so slots 1 to 3 are used and slot 0 stays false.
		boolean[] seen = new boolean[4];
		for (int i = 0; i < expected.size(); i++) {
			JsonObject item = expected.get(i).getAsJsonObject();
			int tag = item.get("tag").getAsInt();
			seen[tag] = true;
			View row = row(list, i);
			int[] blocks = {R.id.picture_item_one, R.id.picture_item_two, R.id.picture_item_three};
			for (int b = 0; b < 3; b++) {
				// Only the block for the tag is visible; tag 2 shows picture_item_two and hides
				// the other two.
				assertEquals(b + 1 == tag ? View.VISIBLE : View.GONE, row.findViewById(blocks[b]).getVisibility());
			}
			int[][] covers = {{R.id.picture_cover_one}, {R.id.picture_cover_two0, R.id.picture_cover_two1},
					{R.id.picture_cover_three0, R.id.picture_cover_three1, R.id.picture_cover_three2}};
			String[] urls = {"imgUrl", "imgUrl1", "imgUrl2"};
			// A row with tag t shows t covers, taken in order from imgUrl, imgUrl1 and imgUrl2;
			// tag 3 checks all three.
			for (int c = 0; c < tag; c++) {
				assertEquals(item.get(urls[c]).getAsString(), uri(row, covers[tag - 1][c]));
			}
			int[] briefs = {R.id.picture_brief_one, R.id.picture_brief_two, R.id.picture_brief_three};
			assertEquals(item.get("newsTitle").getAsString(), text(row, briefs[tag - 1]));
		}
		// The first page must contain all three layouts for the check to cover them.
		assertTrue(seen[1] && seen[2] && seen[3]);

		// 位置 0 是下拉头，位置 p 打开第 p-1 条
		list.performItemClick(row(list, 1), 2, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(expected.get(1).getAsJsonObject().get("newsId").getAsString(),
				((NewsInfo) intent.getSerializableExtra("newsInfo")).getNewsId());
		// A tap in the list passes click 1.
		assertEquals(1, intent.getIntExtra("click", -1));
	}

	@Test
	public void aFailedFirstLoadHidesTheLoadingPanel() throws Exception {
		serverFailing("{\"success\":false,\"errorMsg\":\"x\"}", () -> {
			FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.picture_tab).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			View tab = main.getSupportFragmentManager().findFragmentByTag("PictureFragment").getView();
			// A failed first load must still hide the loading panel.
			waitUntil(() -> tab.findViewById(R.id.loading_data).getVisibility() == View.GONE);
		});
	}

	@Test
	public void detailPagesThePicturesThenFourAtlasesThatOpenTheirDetail() throws Exception {
		NewsInfo newsInfo = GsonTools.getBean(pictureNews().get(0).toString(), NewsInfo.class);
		JsonArray pictures = list(call("newsMController/getNewsInfo", "ar_id", newsInfo.getNewsId()));
		JsonArray atlases = list(call("newsMController/getWonderfulAtlas"));
		PictureDetailActivity detail = open(newsInfo);
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.picture_view_page);
		waitUntil(() -> pager.getAdapter() != null);
		int n = pictures.size();
		// One page per picture, plus the recommend page at the end.
		assertEquals(n + 1, pager.getAdapter().getCount());
		// 逐页翻过去，收集翻到时加入的页面（第 i 页的页码是 "i+1/n"）
		Map<String, View> pages = new HashMap<String, View>();
		for (int i = 0; i <= n; i++) {
			// The pager keeps only nearby pages as children, so every index is visited and the
			// looper idled for its page to be added.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				TextView count = (TextView) pager.getChildAt(c).findViewById(R.id.picture_current_count);
				// A page without a count view is the recommend page; keying by text drops
				// revisited pages.
				pages.put(count == null ? "recommend" : count.getText().toString(), pager.getChildAt(c));
			}
		}
		// n+1 distinct keys proves each page was seen, with distinct count texts.
		assertEquals(n + 1, pages.size());
		for (int i = 0; i < n; i++) {
			// With n = 3, picture 0 is keyed "1/3" and picture 2 "3/3".
			View page = pages.get((i + 1) + "/" + n);
			JsonObject picture = pictures.get(i).getAsJsonObject();
			assertEquals(picture.get("newsTitle").getAsString(), text(page, R.id.picture_title));
			assertEquals(picture.get("imgUrl").getAsString(), uri(page, R.id.preview_picture));
		}
		View recommend = pages.get("recommend");
		int[] pictureIds = {R.id.preview_picture_one, R.id.preview_picture_two, R.id.preview_picture_three,
				R.id.preview_picture_four};
		int[] titleIds = {R.id.picture_title_one, R.id.picture_title_two, R.id.picture_title_three,
				R.id.picture_title_four};
		// The recommend page shows only the first four atlases, in server order.
		for (int i = 0; i < 4; i++) {
			JsonObject atlas = atlases.get(i).getAsJsonObject();
			assertEquals(atlas.get("newsTitle").getAsString(), text(recommend, titleIds[i]));
			assertEquals(atlas.get("imgUrl").getAsString(), uri(recommend, pictureIds[i]));
		}
		// The third preview opens the atlas at index 2.
		recommend.findViewById(R.id.preview_picture_three).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(atlases.get(2).getAsJsonObject().get("newsId").getAsString(),
				((NewsInfo) intent.getSerializableExtra("newsInfo")).getNewsId());
	}

	@Test
	public void shareDialogCollectAndReviewCount() throws Exception {
		PictureDetailActivity guest = open(GsonTools.getBean(pictureNews().get(0).toString(), NewsInfo.class));
		guest.findViewById(R.id.share_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The share dialog offers five targets.
		assertEquals(5, ((GridView) dialog.getWindow().findViewById(R.id.share_grid_view)).getAdapter().getCount());
		// As a guest, collecting leads to login.
		guest.findViewById(R.id.collect_img).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		final String memberId = loginMember(newPhone(), "secret1").getUserId();
		// Fetching with member_id gives review count and collect state for this member.
		NewsInfo newsInfo = GsonTools.getBean(list(call("newsMController/newsMList", "at_id", "null", "page", "1",
				"rows", "1", "type", "1", "member_id", memberId)).get(0).toString(), NewsInfo.class);
		PictureDetailActivity detail = open(newsInfo);
		assertEquals(String.valueOf(newsInfo.getReviewCount()),
				((TextView) detail.findViewById(R.id.review_count)).getText().toString());
		final ImageButton collect = (ImageButton) detail.findViewById(R.id.collect_img);
		// A new member has not collected it, so the plain icon shows.
		assertEquals(R.drawable.collect_icon, resId(collect));
		collect.performClick();
		// The icon switches only after the server confirms, and the member's collection then holds
		// this news.
		waitUntil(() -> resId(collect) == R.mipmap.collect_press);
		assertEquals(newsInfo.getNewsId(), collected(memberId, "1").get(0).getAsJsonObject().get("newsId").getAsString());
		collect.performClick();
		waitUntil(() -> resId(collect) == R.drawable.collect_icon);
		// A second click removes it, leaving the collection empty.
		assertEquals(0, collected(memberId, "1").size());

		detail.findViewById(R.id.review_count).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(newsInfo.getNewsId(), intent.getStringExtra("newsId"));
		// The detail passes its own click extra on to the review list.
		assertEquals(2, intent.getIntExtra("click", -1));
	}

	@Test
	public void unknownAtlasShowsTheServersErrorMsg() throws Exception {
		PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class,
				new Intent().putExtra("newsId", "999")).setup().get();
		waitUntil(() -> "图集不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The error stops the screen before it sets a pager adapter.
		assertEquals(null, ((ViewPager) detail.findViewById(R.id.picture_view_page)).getAdapter());
	}
}
