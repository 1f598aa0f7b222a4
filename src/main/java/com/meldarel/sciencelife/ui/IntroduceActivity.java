/*
 * Guide screen: a ViewPager shows one page per layout in images. The button on the last page
 * records in preferences that the guide was seen, opens MainActivity and closes this screen. The
 * adapter inflates pages on demand and wires the button only on the final position.
 */
package com.meldarel.sciencelife.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

/**
 * 类 名 称：IntroduceActivity
 * 类 描 述：引导页面
 *
 */
public class IntroduceActivity extends BaseActivity {

	private ViewPager mViewPager;
	// 引导进入按钮
	private Button loginEnter;
	// viewPager引导页布局数组
	private int[] images = new int[] { R.layout.introduce_bg };
	/**
	 * Set in setContentView and used by the adapter, so it must exist before the pager asks for
	 * any page.
	 */
	private LayoutInflater inflater = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.introduce_activity);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void setFindViewById() {
		mViewPager = (ViewPager) findViewById(R.id.vp_introduce);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void setControl() {
		MyPagerAdapter adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println(v.getId());
			switch (v.getId()) {
			case R.id.btn_login_enter:
				// Storing ENTER_MAIN makes LoadingActivity go straight on to the main flow on
				// later launches instead of reopening this guide.
				SharedPreferencesUtil.setParam(Constants.ENTER_KEY, Constants.ENTER_MAIN);
				startActivity(new Intent(IntroduceActivity.this,MainActivity.class));
				// Finishing removes the guide from the back stack, so Back from MainActivity does
				// not return here.
				finish();
				break;
			}

		}
	};
	
	class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter() {

		}
		
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own View, so an identity check is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(images[position], null);

			// Only the last layout holds the enter button. With one layout in images, position 0
			// is both first and last, so that single page is wired.
			if (position == images.length - 1) {
				loginEnter = (Button) view.findViewById(R.id.btn_login_enter);
				loginEnter.setOnClickListener(onClickListener);
			}

			container.addView(view);
			return view;
		}
	}
}
