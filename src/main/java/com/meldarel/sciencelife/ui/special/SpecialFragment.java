/*
 * Only inflates the special_fragment layout. Its view lookup, listener and control hooks are
 * empty, so no data is loaded and no listeners are set in code.
 */
package com.meldarel.sciencelife.ui.special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragment;

public class SpecialFragment extends BaseFragment {

	@Override
	protected View setContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.special_fragment, container, false);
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
