package com.meldarel.sciencelife.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View View;
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			View = mView;
		} else {
			View = setContentView(inflater, container, savedInstanceState);
			setFindViewById(View);
			setListener();
			setControl();
			mView = View;
		}
		return View;
	}

	protected abstract View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	protected abstract void setFindViewById(View view);
	protected abstract void setListener();
	protected abstract void setControl();
	
}
