/*
 * Video tab page. It inflates the video_fragment layout without attaching it to the container and
 * binds no views, listeners or controls, so it shows only what that layout holds.
 */
package com.meldarel.sciencelife.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragment;

/**
 * 视频栏目：暂不支持视频新闻，只显示提示文字
 */
public class VideoFragment extends BaseFragment {

	@Override
	protected View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		View view=inflater.inflate(R.layout.video_fragment, container, false);
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void setControl() {
		
	}

}
