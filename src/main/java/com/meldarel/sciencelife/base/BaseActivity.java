/*
 * Base for portrait-only activities: onCreate locks the orientation, then calls four hooks in a
 * fixed order so each subclass sets its layout, finds its views, attaches listeners and fills in
 * data.
 */
package com.meldarel.sciencelife.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public abstract class BaseActivity extends Activity{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		// Runs before the other hooks, so subclasses can set up shared fields here and use them in
		// the later steps.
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
