/*
 * Hosts a three-page ViewPager of collection fragments with three tab labels (article, picture,
 * video) kept in step with it. A tab click sets currentIndex and moves the pager. A swipe fires
 * onPageSelected, which only updates the tabs and currentIndex and never moves the pager. Both
 * paths call clearSelected first, so at most one tab is marked selected. setFindViewById must run
 * before setListener and setControl, which use the views it looks up.
 */
package com.meldarel.sciencelife.ui.mine;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragmentActivity;
import com.meldarel.sciencelife.ui.adapter.CollectionFragmentAdapter;

/**
 * 我的收藏
 * 文章、图片、视频数据
 * 
 *
 */
public class CollectionActivity extends BaseFragmentActivity{
	private ImageButton backImg;
	private TextView articleTab;
	private TextView pictureTab;
	private TextView videoTab;
	
	private ViewPager viewPager;
	private CollectionFragmentAdapter adapter;
	
	/**
	 * Index of the page the tabs point to, 0 article, 1 picture, 2 video; the click handler passes
	 * it to setCurrentItem.
	 */
	private int currentIndex;

	@Override
	protected void setContentView() {
		setContentView(R.layout.collection_activity);
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		articleTab = (TextView) findViewById(R.id.article_tab);
		pictureTab = (TextView) findViewById(R.id.picture_tab);
		videoTab = (TextView) findViewById(R.id.video_tab);
		viewPager = (ViewPager) findViewById(R.id.collection_viewpager);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		articleTab.setOnClickListener(onClickListener);
		pictureTab.setOnClickListener(onClickListener);
		videoTab.setOnClickListener(onClickListener);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	protected void setControl() {
		// The article tab starts selected to match the pager's first page, index 0.
		articleTab.setSelected(true);
		adapter = new CollectionFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All tabs are deselected before the switch; for the back button currentIndex is left
			// as is, so the final setCurrentItem keeps the current page.
			clearSelected();
			switch (v.getId()) {					
			case R.id.back_img:
				CollectionActivity.this.finish();
				break;
			case R.id.article_tab:
				currentIndex = 0;
				articleTab.setSelected(true);
				break;
			case R.id.picture_tab:
				currentIndex = 1;
				pictureTab.setSelected(true);
				break;
			case R.id.video_tab:
				currentIndex = 2;
				videoTab.setSelected(true);
				break;
				
			default:
				break;
			}
			viewPager.setCurrentItem(currentIndex);
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Keeps the tabs in step with a swipe; a position outside 0 to 2 leaves every tab
			// deselected.
			clearSelected();
			switch (position) {
			case 0:
				currentIndex = 0;
				articleTab.setSelected(true);
				break;
			case 1:
				currentIndex = 1;
				pictureTab.setSelected(true);
				break;
			case 2:
				currentIndex = 2;
				videoTab.setSelected(true);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private void clearSelected() {
		articleTab.setSelected(false);
		pictureTab.setSelected(false);
		videoTab.setSelected(false);
	}
}
