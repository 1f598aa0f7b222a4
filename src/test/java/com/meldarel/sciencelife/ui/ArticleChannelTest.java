/*
 * Robolectric tests of the article tab in MainActivity against the news server started by
 * TestSupport. Once the channel list arrives, three channel tabs sit over a pager that holds one
 * ArticleChildFragment per channel. The tests check the tab titles and selection, and the channel
 * id and position each page receives. They also check that a tap on a tab and a page change keep
 * tab and page in step, and the no-network view with its retry. waitUntil idles the main looper,
 * so network callbacks run before each check.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.ui.article.ArticleChildFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The article tab's channels, one ArticleChildFragment page each. */
public class ArticleChannelTest extends TestSupport {

	/** The article tab's view once the channel tabs are there. */
	private static View articleTab(MainActivity main) throws Exception {
		final View view = main.getSupportFragmentManager().findFragmentByTag("ArticleFragment").getView();
		// Waits for the three tabs, which appear only after the channel request returns.
		waitUntil(() -> ((LinearLayout) view.findViewById(R.id.channel_tab_ll)).getChildCount() == 3);
		return view;
	}

	/** The page fragment the pager holds for a position. */
	private static Fragment page(MainActivity main, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
		// a page is found without reaching into the adapter.
		return main.getSupportFragmentManager().findFragmentByTag("ArticleFragment").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.article_view_pager + ":" + position);
	}

	@Test
	public void channelsBecomeTabsOverOnePageEach() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = articleTab(main);
		LinearLayout tabs = (LinearLayout) view.findViewById(R.id.channel_tab_ll);
		// The tabs follow the order in which the server lists the channels.
		assertEquals("科技", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("生命", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("宇宙", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		ViewPager pager = (ViewPager) view.findViewById(R.id.article_view_pager);
		// 各页里也有loading_data，取翻页容器旁边的那个
		assertEquals(R.id.loading_data, ((ViewGroup) pager.getParent()).getChildAt(1).getId());
		// The tab's own loading view is hidden once the channels are loaded.
		assertEquals(View.GONE, ((ViewGroup) pager.getParent()).getChildAt(1).getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// Pages are created when the pager lays out, so the first page may appear only after more
		// looper idling.
		waitUntil(() -> page(main, 0) != null);
		assertTrue(page(main, 0) instanceof ArticleChildFragment);
		// Page 0 receives channel id "1", the first channel from the server.
		assertEquals("1", page(main, 0).getArguments().getString("channelId"));
	}

	@Test
	public void tappingAChannelPicksItsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = articleTab(main);
		LinearLayout tabs = (LinearLayout) view.findViewById(R.id.channel_tab_ll);
		ViewPager pager = (ViewPager) view.findViewById(R.id.article_view_pager);
		// The tap goes through the tab's click listener, which moves the pager.
		tabs.getChildAt(2).performClick();
		waitUntil(() -> page(main, 2) != null);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3", page(main, 2).getArguments().getString("channelId"));
		assertEquals(2, page(main, 2).getArguments().getInt("currentChannelPosition"));
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		// 翻页时标签跟着选中
		pager.setCurrentItem(1);
		// The selection is checked straight after setCurrentItem, with no looper idling, so the
		// tab update must happen synchronously.
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
	}

	@Test
	public void noNetworkShowsRetryWhichLoadsTheChannels() throws Exception {
		// The network is taken away before setup, so the fragment finds no network on its first
		// load.
		network(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = main.getSupportFragmentManager().findFragmentByTag("ArticleFragment").getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.no_network).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.loading_data).getVisibility());
		view.findViewById(R.id.nonetwork_retry).performClick();
		// A retry without a network only shows the no_network string as a toast.
		assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		network(true);
		// With the network back, one retry hides the no-network view at once, and the tabs arrive
		// after the request.
		view.findViewById(R.id.nonetwork_retry).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.no_network).getVisibility());
		assertEquals(3, ((LinearLayout) articleTab(main).findViewById(R.id.channel_tab_ll)).getChildCount());
	}
}
