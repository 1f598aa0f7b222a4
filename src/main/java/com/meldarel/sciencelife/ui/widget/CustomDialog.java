/*
 * Builds Dialog instances through a nested Builder. Callers set text, listeners, layout, type and
 * cancelability, then create inflates a layout chosen by the type, fills it and returns the dialog
 * without showing it. ALERT, CONFIRM, LOADING and SHARE each select a layout. A button with no
 * listener of its own falls back to one that just dismisses the dialog.
 */
package com.meldarel.sciencelife.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldarel.sciencelife.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);

	}
	
	protected CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	// 默认背景透明
	public static final int THEME_TRANSPARENT = R.style.CustomLoadingDialog;
	// 默认背景不透明
	public static final int THEME_NOT_TRANSPARENT = R.style.CustomDialog;

	// Dialog弹框
	public static final int ALERT = 0;
	// Dialog确认弹框
	public static final int CONFIRM = 1;
	// Dialog加载数据
	public static final int LOADING = 3;
	//分享框架
	public static final int SHARE=4;
	//下载框架
	public static final int DOWNLOAD=5;
	
	/**
	 * Settings sit in fields until create reads them, so the chained setters, each returning this,
	 * can be called in any order.
	 */
	public static class Builder {

		private Context mContext;
		// 默认弹框
		private int mType;
		// 默认有蒙层
		private int mTheme;
		// 标题
		private CharSequence mTitle;
		// 内容
		private CharSequence mContent;
		// 确定按钮
		private CharSequence mConfirmText;
		// 取消按钮
		private CharSequence mCancelText;
		// 自定义layout
		private int mLayout;
		// 确定按钮的点击事件
		private View.OnClickListener mConfirmListener;
		// 取消按钮的点击事件
		private View.OnClickListener mCancelListener;
		// 是否能点击其他区域dismiss
		private boolean mCancelable;

		// 进度条
		private ProgressBar mProgressBar;

		// 进度条文字显示
		private TextView mProgressText;

		public Builder(Context context) {
			this(context, 0);
		}

		/**
		 * The type is one of the constants above, as setType takes it; without one it is 0,
		 * which is ALERT.
		 */
		public Builder(Context context, int type) {
			mContext = context;
			mType = type;
		}

		/**
		 * 标题
		 * 
		 * @param text
		 */
		public Builder setTitle(CharSequence text) {
			mTitle = text;
			return this;
		}

		/**
		 * 标题
		 * 
		 * @param resId
		 */
		public Builder setTitle(int resId) {
			// getText resolves the resource at once with the builder's context, so the text is
			// fixed here rather than at create.
			mTitle = mContext.getText(resId);
			return this;
		}

		/**
		 * 内容
		 * 
		 * @param content
		 */
		public Builder setContent(CharSequence content) {
			mContent = content;
			return this;
		}

		/**
		 * 内容
		 * 
		 * @param resId
		 */
		public Builder setContent(int resId) {
			mContent = mContext.getText(resId);
			return this;
		}

		/**
		 * 确认按钮
		 * 
		 * @param confirmText
		 */
		public Builder setConfirmText(CharSequence confirmText) {
			mConfirmText = confirmText;
			return this;
		}

		/**
		 * 确认按钮
		 * 
		 * @param resId
		 */
		public Builder setConfirmText(int resId) {
			mConfirmText = mContext.getText(resId);
			return this;
		}

		/**
		 * 取消按钮
		 * 
		 * @param cancelText
		 */
		public Builder setCancelText(CharSequence cancelText) {
			mCancelText = cancelText;
			return this;
		}

		/**
		 * 取消按钮
		 * 
		 * @param resId
		 */
		public Builder setCancelText(int resId) {
			mCancelText = mContext.getText(resId);
			return this;
		}

		/**
		 * 绑定确认事件
		 * 
		 * @param listener
		 */
		public Builder setConfirmListener(View.OnClickListener listener) {
			mConfirmListener = listener;
			return this;
		}

		/**
		 * 设置自定义dialog布局
		 * 
		 * @param layout
		 */
		public Builder setLayout(int layout) {
			// Only the ALERT type uses this value. The layout must contain a content_sure button,
			// plus title and content_info views whenever those texts are set. The other types
			// inflate their own layouts instead.
			mLayout = layout;
			return this;
		}

		/**
		 * 设置自定义主题
		 * 
		 * @param theme
		 */
		public Builder setTheme(int theme) {
			mTheme = theme;
			return this;
		}

		/**
		 * 设置dialog类型
		 * 
		 * @param type
		 */
		public Builder setType(int type) {
			mType = type;
			return this;
		}

		/**
		 * 设置是否能点击其他区域dismiss
		 * 
		 * @param cancelable
		 */
		public Builder setCancelable(boolean cancelable) {
			// Left unset it is false, so the dialog is then not cancelled by the back key or by a
			// tap outside it.
			mCancelable = cancelable;
			return this;
		}
		
		/**
		 * Read only by the CONFIRM type for its cancel button. Without it that button just
		 * dismisses the dialog.
		 */
		public Builder setCancelListener(View.OnClickListener listener) {
			mCancelListener = listener;
			return this;
		}
		

		private void setProgress(int progress) {
			this.mProgressBar.setProgress(progress);
			this.mProgressText.setText(progress + "%");
		}

		/**
		 * 创建dialog
		 * 
		 * @return
		 */
		public CustomDialog create() {

			@SuppressLint("InflateParams")
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mTheme=THEME_NOT_TRANSPARENT;
			// 生成dialog
			final CustomDialog customDialog = new CustomDialog(mContext, mTheme);

			View layout = null;

			// Default handler for any button without its own listener. A custom listener replaces
			// it, so that listener must call dismiss itself if the dialog should close.
			final View.OnClickListener buttonclick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			};

			// 判断dialog默认样式
			switch (mType) {
			case ALERT:
				// Zero means no layout was set, so the stock alert layout is used.
				mLayout = (mLayout == 0) ? R.layout.dialog_alert : mLayout;

				layout = inflater.inflate(mLayout, null);

				TextView title = (TextView) layout.findViewById(R.id.title);
				TextView content = (TextView) layout.findViewById(R.id.content_info);
				Button confirmButton = (Button) layout.findViewById(R.id.content_sure);

				if (mConfirmListener != null) {
					confirmButton.setOnClickListener(mConfirmListener);
				} else {
					confirmButton.setOnClickListener(buttonclick);
				}
				// A null or empty title or content leaves the layout's own text in place.
				if (!TextUtils.isEmpty(mTitle)) {
					title.setText(mTitle);
				}
				if (!TextUtils.isEmpty(mContent)) {
					content.setText(mContent);
				}

				break;
			case CONFIRM:
				// CONFIRM always inflates its own layout, whatever setLayout stored.
				mLayout = R.layout.dialog_confirm;

				layout = inflater.inflate(mLayout, null);

				TextView content1 = (TextView) layout.findViewById(R.id.content_info);
				Button confirm = (Button) layout.findViewById(R.id.content_confirm);
				Button cancel = (Button) layout.findViewById(R.id.content_cancel);

				if (!TextUtils.isEmpty(mContent)) {
					content1.setText(mContent);
				}
				if (!TextUtils.isEmpty(mConfirmText)) {
					confirm.setText(mConfirmText);
				}
				if (!TextUtils.isEmpty(mCancelText)) {
					cancel.setText(mCancelText);
				}
				if (mConfirmListener != null) {
					confirm.setOnClickListener(mConfirmListener);
				} else {
					confirm.setOnClickListener(buttonclick);
				}
				if (mCancelListener != null) {
					cancel.setOnClickListener(mCancelListener);
				} else {
					cancel.setOnClickListener(buttonclick);
				}

				break;

			// LOADING uses only mContent, as its message. Title, button texts and listeners are
			// not read.
			case LOADING:
				mLayout = R.layout.dialog_loading;
				layout = inflater.inflate(mLayout, null);
				TextView loadingText = (TextView) layout.findViewById(R.id.loading_text);
				if (!TextUtils.isEmpty(mContent)) {
					loadingText.setText(mContent);
				}
				break;
			// SHARE inflates share_dialog without wiring any of its views.
			case SHARE:
				mLayout=R.layout.share_dialog;
				layout=inflater.inflate(mLayout, null);

			// For any other type, DOWNLOAD among them, nothing is inflated and layout stays null.
			default:
				break;
			}

			// 生成dialog
			customDialog.setContentView(layout);
			// The back key cancels the dialog only when mCancelable is true, and outside-tap
			// cancel is switched on in that same case. When it is false, neither one cancels the
			// dialog.
			customDialog.setCancelable(mCancelable);
			if(mCancelable){
				customDialog.setCanceledOnTouchOutside(mCancelable);
			}
			// 增加宽度值
			DisplayMetrics dm = new DisplayMetrics();
			Window dialogWindow = customDialog.getWindow();
			WindowManager mm = dialogWindow.getWindowManager();
			mm.getDefaultDisplay().getMetrics(dm);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 80 percent of the screen width, truncated to int: 1080 px gives 864 and 720 gives
			// 576.
			lp.width = (int) (dm.widthPixels * 0.8);
			return customDialog;
		}
	}

}
