/*
 * Shows a static about screen whose only interactive view is a back button that closes the
 * activity; setFindViewById must run before setListener, which attaches the handler to that
 * button.
 */
package com.meldarel.sciencelife.ui.mine;

import android.view.View;
import android.widget.ImageButton;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;

/**
 * 关于公司
 * 
 *
 */
public class AboutActivity extends BaseActivity{
	private ImageButton backImg;

	@Override
	protected void setContentView() {
		setContentView(R.layout.about_activity);
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {		
	}
	
	/**
	 * Shared click handler; any view id other than the back button is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {				
			case R.id.back_img:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
