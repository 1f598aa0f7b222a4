/*
 * A ViewPager that, once started, turns one page every interval milliseconds through a Handler on
 * the main looper, wrapping from the last page to the first, or the reverse for LEFT.
 * startAutoScroll sets the flag and schedules one message. Each handled message turns a page and
 * schedules the next one, so the chain runs until stopAutoScroll clears the flag and drops the
 * pending message.
 */
package com.meldarel.sciencelife.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔interval毫秒按direction方向翻一页，到头后回到另一端。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	private static final int SCROLL_WHAT = 0;

	// 翻页间隔（毫秒）
	private long interval = 1500;
	// 翻页方向
	private int direction = RIGHT;
	private boolean isAutoScroll = false;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only a SCROLL_WHAT message while auto scroll is on turns a page and schedules the
			// next one; an interval change takes effect from the next scheduling.
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动轮播
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	/**
	 * 停止自动轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	private void sendScrollMessage() {
		// Clearing first keeps at most one pending message, so calling startAutoScroll twice does
		// not double the paging speed.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	// 翻一页，越界时回到另一端
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page there is nothing to turn to, but the message chain
		// keeps running and resumes paging once pages exist.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int totalCount = adapter.getCount();
		// Any direction other than LEFT moves right. Example with 4 pages: RIGHT at item 3 gives
		// 4, wrapped to 0; LEFT at item 0 gives -1, wrapped to 3.
		int nextItem = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		if (nextItem < 0) {
			nextItem = totalCount - 1;
		} else if (nextItem >= totalCount) {
			nextItem = 0;
		}
		setCurrentItem(nextItem, true);
	}
}
