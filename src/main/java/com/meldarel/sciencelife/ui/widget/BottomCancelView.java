/*
 * Inflates a standalone view holding three tappable text items and forwards each tap to the
 * matching OnBottomClick method. Inflation and wiring happen in the constructor, so the view
 * returned by getView is ready for the caller to place.
 */
package com.meldarel.sciencelife.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldarel.sciencelife.R;

public class BottomCancelView {
	private TextView photo_pic_tv, local_pic_tv, cancel_tv;
	private Context mContext;
	private OnBottomClick listener;
	private View mView;

	public interface OnBottomClick {
		void photoPic();

		void localPic();

		void cancel();
	}

	public BottomCancelView(Context mContext, OnBottomClick listener) {
		this.getDecorView(mContext, listener);

	}

	public static BottomCancelView getInstance(Context mContext,
			OnBottomClick listener) {
		return new BottomCancelView(mContext, listener);
	}

	public void getDecorView(Context mContext, OnBottomClick listener) {
		this.listener = listener;
		this.mContext = mContext;
		// Inflated without a parent, so the caller must attach it, and layout params on the root
		// of item_bottomcancel are not applied here.
		mView = LayoutInflater.from(mContext).inflate(R.layout.item_bottomcancel, null);
		photo_pic_tv = (TextView) mView.findViewById(R.id.photo_pic_tv);
		local_pic_tv = (TextView) mView.findViewById(R.id.local_pic_tv);
		cancel_tv = (TextView) mView.findViewById(R.id.cancel_tv);

		photo_pic_tv.setOnClickListener(new MyOnClickListener());
		local_pic_tv.setOnClickListener(new MyOnClickListener());
		cancel_tv.setOnClickListener(new MyOnClickListener());
	}

	public View getView() {
		return mView;
	}

	/**
	 * One class serves all three items by switching on view id. It calls the listener stored on
	 * the enclosing instance and ignores any other id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_pic_tv:
				listener.photoPic();
				break;
			case R.id.local_pic_tv:
				listener.localPic();
				break;
			case R.id.cancel_tv:
				listener.cancel();
				break;
			default:
				break;
			}
		}
	}

}
