/*
 * Locks each subclass screen to portrait, then runs its four hooks after super.onCreate in a fixed
 * order. Views are found only after the layout is set, and listeners are attached only after that.
 */
package com.meldarel.sciencelife.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView();
		setFindViewById();
		setListener();
		setControl();
	}

	protected abstract void setContentView();
	
	protected abstract void setFindViewById();

	protected abstract void setListener();

	protected abstract void setControl();

}
