/*
 * Settings screen for the user's portrait, nickname and feedback. Tapping the portrait shows a
 * bottom chooser; a camera shot goes through CropPhotoActivity, and the cropped or picked image
 * path is then uploaded, after which the new URL is stored on application.userInfo and shown. The
 * nickname row opens an editor whose result updates the label. The camera output Uri is kept in
 * fileUrl and saved across recreation, because onActivityResult needs it to start cropping.
 */
package com.meldarel.sciencelife.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.FileUrl;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.constant.UrlData;
import com.meldarel.sciencelife.ui.common.CropPhotoActivity;
import com.meldarel.sciencelife.ui.common.PhotoFolderActivity;
import com.meldarel.sciencelife.ui.widget.BottomCancelView;
import com.meldarel.sciencelife.utils.FileUtils;
import com.meldarel.sciencelife.utils.HttpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置：头像、昵称、意见反馈
 */
public class SettingActivity extends BaseActivity {

	/** 修改昵称 */
	private static final int NICKNAME_REQUEST = 1;
	/** 拍照 */
	private static final int CAMERA_REQUEST = 2;
	/** 从相册选择 */
	private static final int PHOTO_REQUEST = 3;
	/** 裁剪图片 */
	private static final int CROP_REQUEST = 4;
	/** 裁剪成功的结果码 */
	private static final int RESULT_CROP = 1;
	/** 重拍的结果码 */
	private static final int RESULT_RETAKE = 2;

	/**
	 * Shared app instance whose userInfo is read and updated here; setControl and the upload need
	 * userInfo to be non-null.
	 */
	private MyApplication application;
	private Context context;
	private ImageButton backImg;
	private RelativeLayout portraitRl;
	private RelativeLayout nicknameRl;
	private RelativeLayout feedbackRl;
	private SimpleDraweeView settingPortrait;
	private TextView settingNickname;
	// 底部选择框的容器
	private LinearLayout bottomLayout;
	private BottomCancelView bottomCancelView;
	// 拍照保存的文件
	private FileUrl fileUrl;

	@Override
	protected void setContentView() {
		setContentView(R.layout.setting_activity);
		// Set here because BaseActivity calls setContentView before the other hooks, so the later
		// steps can use both fields.
		application = MyApplication.getInstance();
		context = SettingActivity.this;
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		portraitRl = (RelativeLayout) findViewById(R.id.portrait_rl);
		nicknameRl = (RelativeLayout) findViewById(R.id.nickname_rl);
		feedbackRl = (RelativeLayout) findViewById(R.id.feedback_rl);
		settingPortrait = (SimpleDraweeView) findViewById(R.id.setting_portrait);
		settingNickname = (TextView) findViewById(R.id.setting_nickname);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		portraitRl.setOnClickListener(onClickListener);
		nicknameRl.setOnClickListener(onClickListener);
		feedbackRl.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
		UserInfo user = application.userInfo;
		// A null portrait leaves the view's default image in place.
		if (user.getPortrait() != null) {
			settingPortrait.setImageURI(Uri.parse(user.getPortrait()));
		}
		settingNickname.setText(user.getNickname());
		// 底部选择框：拍照、本地图片、取消
		bottomCancelView = new BottomCancelView(context, onBottomClick);
		// The chooser is added once and afterwards only shown or hidden through bottomLayout.
		bottomLayout.addView(bottomCancelView.getView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Created for every click, though only the nickname and feedback cases use it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.portrait_rl:
				// Only reveals the chooser; each chooser action hides it again.
				bottomLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.nickname_rl:
				//修改昵称
				intent.setClass(context, ModifyNicknameActivity.class);
				// Passes the current nickname under the nickName key, and the reply is read back
				// under the same key.
				intent.putExtra("nickName", application.userInfo.getNickname());
				startActivityForResult(intent, NICKNAME_REQUEST);
				break;
			case R.id.feedback_rl:
				//意见反馈
				intent.setClass(context, FeedBackActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private BottomCancelView.OnBottomClick onBottomClick = new BottomCancelView.OnBottomClick() {
		@Override
		public void photoPic() {
			bottomLayout.setVisibility(View.GONE);
			camera();
		}

		@Override
		public void localPic() {
			bottomLayout.setVisibility(View.GONE);
			// The picker's result is read under cropPath and uploaded directly, without going
			// through the crop screen.
			startActivityForResult(new Intent(context, PhotoFolderActivity.class), PHOTO_REQUEST);
		}

		@Override
		public void cancel() {
			bottomLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * 拍照，照片保存到fileUrl的文件中
	 */
	private void camera() {
		// Creates a fresh target file for each shot and replaces fileUrl every time.
		fileUrl = FileUtils.createAndBackImgUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to this Uri, so onActivityResult finds the
		// photo through fileUrl rather than the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUrl.getUri());
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	// 相机在前台时本页面可能被销毁：保存照片的Uri，回来后onActivityResult仍能找到照片
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fileUrl != null) {
			// Only the Uri is saved, and restoring builds a new FileUrl with just that Uri set.
			outState.putParcelable("cameraUri", fileUrl.getUri());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Uri cameraUri = savedInstanceState.getParcelable("cameraUri");
		if (cameraUri != null) {
			fileUrl = new FileUrl();
			fileUrl.setUri(cameraUri);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nickname, camera and picker succeed with RESULT_OK, while the crop screen answers with 1
		// or 2; these must match CropPhotoActivity's constants.
		if (requestCode == NICKNAME_REQUEST) {
			if (resultCode == RESULT_OK) {
				settingNickname.setText(data.getStringExtra("nickName"));
			}
		} else if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				// 拍照完成后进行裁剪
				Intent intent = new Intent(context, CropPhotoActivity.class);
				// fileUrl must be set here, either by camera() or by restoring after recreation.
				intent.putExtra("cameraUri", fileUrl.getUri());
				startActivityForResult(intent, CROP_REQUEST);
			}
		} else if (requestCode == PHOTO_REQUEST) {
			if (resultCode == RESULT_OK) {
				uploadPortrait(data.getStringExtra("cropPath"));
			}
		} else if (requestCode == CROP_REQUEST) {
			if (resultCode == RESULT_CROP) {
				uploadPortrait(data.getStringExtra("cropPath"));
			} else if (resultCode == RESULT_RETAKE) {
				// 重拍
				camera();
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadPortrait(String cropPath) {
		RequestParams params = new RequestParams();
		// member_id comes from the current user, so application.userInfo must be set.
		params.put("member_id", application.userInfo.getUserId());
		try {
			// If the file is missing, the error is printed and the request is still sent without
			// the file part.
			params.put("file", new File(cropPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("上传头像的URL:" + UrlData.UPLOAD_IMG);
		HttpUtils.post(context, UrlData.UPLOAD_IMG, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString());
				try {
					boolean isSuccess = response.getBoolean("success");
					if (isSuccess) {
						// The data field holds the new portrait URL as a plain string.
						String url = response.getString("data");
						application.userInfo.setPortrait(url);
						settingPortrait.setImageURI(Uri.parse(url));
						// 通知我的页面刷新头像
						EventBus.getDefault().post(new Object());
						Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
					} else {
						String errorMsg = response.getString("errorMsg");
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors are only printed, and no toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(context, R.string.service_error_toast_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
