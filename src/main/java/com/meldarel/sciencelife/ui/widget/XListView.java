/*
 * A ListView with a pull-down refresh header and a load-more footer that report to an
 * IXListViewListener. While the list is at the top, touch moves resize the header. On release, a
 * header taller than the hint text's height starts a refresh, and the header stays open until
 * stopRefresh. A load starts from a tap on the footer or when scrolling stops with the last item
 * visible, and ends with stopLoadMore. No load starts during a refresh. Both features stay off
 * until setPullRefreshEnable or setPullLoadEnable turns them on.
 */
package com.meldarel.sciencelife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.sciencelife.R;

/**
 * 下拉刷新、加载更多的列表
 * 刷新头部在构造时作为列表头部加入，所以它是列表的第0项；加载更多的底部在第一次setAdapter时加入。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListViewListener;

	// 下拉刷新的头部
	private View mHeaderView;
	// 高度随下拉变化的头部容器
	private View mHeaderContent;
	private TextView mHeaderHintView;
	// 头部内容的高度，下拉超过它松手即刷新
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;
	/**
	 * Raw Y of the last touch event; -1 means no gesture is being tracked, and it is reset to -1
	 * on release.
	 */
	private float mLastY = -1;

	// 加载更多的底部
	private View mFooterLayout;
	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps later setAdapter calls from adding the footer a second time.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：容器高度随下拉变化，初始为0
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// The refresh threshold is the hint text's layout height in pixels, read from the inflated
		// layout params.
		mHeaderViewHeight = mHeaderHintView.getLayoutParams().height;
		// Added as not selectable, so the header is list position 0 without acting as a selectable
		// item.
		addHeaderView(mHeaderView, null, false);

		// 底部：点击加载更多
		mFooterLayout = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterView = (TextView) mFooterLayout.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// setOnClickListener makes a view clickable, so this turns clicking off again until
		// setPullLoadEnable(true).
		mFooterLayout.setClickable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加入一次，保证它是最后一个底部
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the list wraps the adapter together with the header
			// and the footer.
			addFooterView(mFooterLayout, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			// Collapses the header and drops any running refresh state, so a later pull starts
			// from a closed header.
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否允许加载更多：不允许时隐藏底部且不可点击
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterView.setText("查看更多");
		ViewGroup.LayoutParams lp = mFooterView.getLayoutParams();
		// Height 0 hides the footer text while the footer row itself stays in the list.
		lp.height = enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		mFooterView.setLayoutParams(lp);
		mFooterLayout.setClickable(enable);
	}

	/**
	 * 停止刷新，复位头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多，复位底部
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// The finger moving back up can drive the sum below zero, so the height is clamped at 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// While refreshing, the hint keeps its refreshing text. Otherwise, with a threshold of 60
		// px, a height of 61 shows the release hint and 60 shows the pull hint.
		if (!mPullRefreshing) {
			mHeaderHintView.setText(height > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void startLoadMore() {
		// Refuses while loading is disabled, while a load is running or during a refresh, so
		// onLoadMore fires once per load until stopLoadMore.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN was missed, the first event seen starts tracking, so deltaY is not
		// measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta independent of the list scrolling under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部向下拉时，头部高度跟随手指
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Once the header is open, upward moves shrink it as well; while it is closed,
				// only downward moves open it.
				setHeaderHeight(getHeaderHeight() + (int) deltaY);
			}
			break;
		// Every other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture.
		default:
			// 松手：超过头部内容高度则刷新（上次刷新未停止时也重新刷新）
			mLastY = -1;
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				// Example with threshold 60: a release at 80 starts a refresh and the header
				// settles at 60. A release at 40 collapses it to 0, unless a refresh is already
				// running, in which case it settles at 60.
				if (getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderHintView.setText("正在刷新...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在头部内容高度，否则收起
				if (mPullRefreshing) {
					setHeaderHeight(mHeaderViewHeight);
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and item taps keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停下时已显示到最后一项，则加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在滚动停下时判断，这里不处理
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on a release past the threshold; the caller ends the refresh with stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called when a load starts; the caller ends it with stopLoadMore.
		 */
		public void onLoadMore();
	}
}
