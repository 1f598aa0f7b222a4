/*
 * Shows the feedback screen with a problem text field, a submit button and a back button. Both
 * buttons share one click listener that dispatches on view id.
 */
package com.meldarel.sciencelife.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;

/**
 * 意见反馈
 * 
 * @className FeedBackActivity
 */
public class FeedBackActivity extends BaseActivity {
	private ImageButton backImg;
	private EditText editProblem;
	private Button submitBtn;

	@Override
	protected void setContentView() {
		setContentView(R.layout.feedback_activity);
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		editProblem = (EditText) findViewById(R.id.edit_problem);
		submitBtn = (Button) findViewById(R.id.submit_btn);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		submitBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button id has a case, which closes the activity; every other id,
			// including submit, reaches the default branch.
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
