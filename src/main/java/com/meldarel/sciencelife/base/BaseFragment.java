/*
 * Keeps the fragment's root view so that later view re-creations reuse it instead of inflating
 * again. The first onCreateView runs the four subclass hooks in order (inflate, find views, attach
 * listeners, set state) and caches the result.
 */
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
		
		View view;
		// On a reuse pass none of the hooks run again, so listeners and state set the first time
		// stay on the cached view.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				// A View can have only one parent, and adding one that is still attached throws
				// IllegalStateException, so it is detached first.
				parent.removeView(mView);
			}
			view = mView;
		} else {
			view = setContentView(inflater, container, savedInstanceState);
			setFindViewById(view);
			setListener();
			setControl();
			mView = view;
		}
		return view;
	}

	protected abstract View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	protected abstract void setFindViewById(View view);
	protected abstract void setListener();
	protected abstract void setControl();
	
}
