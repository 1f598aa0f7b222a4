/*
 * Shows the account page, switching the header between portrait plus nickname and a login button
 * depending on whether the shared MyApplication userInfo is set. Collection, review, question,
 * settings and modify-password entries open LoginActivity for a result when no user is set, while
 * share and about open directly. The header is refreshed from userInfo in onResume, after a
 * successful login result, and on any EventBus event. Logout goes through a confirm dialog that
 * clears userInfo and turns off auto-login. Registration on the bus in setControl is paired with
 * unregistration in onDestroy.
 */
package com.meldarel.sciencelife.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragment;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.constant.Constants;
import com.meldarel.sciencelife.ui.LoginActivity;
import com.meldarel.sciencelife.ui.widget.CustomDialog;
import com.meldarel.sciencelife.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment{
	
	/**
	 * Request code tying each LoginActivity launch to the RESULT_OK check in onActivityResult.
	 */
	private static final int REQUEST_LOGIN_CODE = 1;
	private Button login_btn;
	private SimpleDraweeView minePortrait;
	private TextView mineName;
	private TextView collectTab;
	private TextView reviewTab;
	private TextView questionTab;
	private RelativeLayout settingRl;
	private RelativeLayout modifyPasswordRl;
	private RelativeLayout aboutRl;
	private RelativeLayout logoutRl;//退出
	private RelativeLayout shareRl;
	
	private MyApplication application;
	/**
	 * Created fresh from builder on each logout click and kept so the confirm listener can dismiss
	 * it.
	 */
	private CustomDialog dialog;
	/**
	 * Configured once in setControl as a cancelable confirm dialog with the logout listener, then
	 * reused for every create call.
	 */
	private CustomDialog.Builder builder;
	@Override
	protected View setContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false so the container only supplies layout params and the returned view
		// is attached by the fragment machinery.
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		return view;
	}

	@Override
	protected void setFindViewById(View view) {
		minePortrait = (SimpleDraweeView) view.findViewById(R.id.mine_portrait);
		mineName =(TextView) view.findViewById(R.id.mine_name);
		collectTab = (TextView) view.findViewById(R.id.collect_tab);
		reviewTab = (TextView) view.findViewById(R.id.review_tab);
		questionTab = (TextView) view.findViewById(R.id.question_tab);
		settingRl = (RelativeLayout) view.findViewById(R.id.setting_rl);
		modifyPasswordRl = (RelativeLayout) view.findViewById(R.id.modify_password_rl);
		aboutRl = (RelativeLayout) view.findViewById(R.id.about_rl);
		logoutRl = (RelativeLayout) view.findViewById(R.id.logout_rl);
		login_btn =(Button) view.findViewById(R.id.login_btn);
		shareRl = (RelativeLayout) view.findViewById(R.id.share_rl);
	}

	@Override
	protected void setListener() {
		// One shared listener handles all ten views by id, so each view must have been found in
		// setFindViewById before this runs.
		minePortrait.setOnClickListener(onClickListener);
		collectTab.setOnClickListener(onClickListener);
		reviewTab.setOnClickListener(onClickListener);
		questionTab.setOnClickListener(onClickListener);
		settingRl.setOnClickListener(onClickListener);
		modifyPasswordRl.setOnClickListener(onClickListener);
		aboutRl.setOnClickListener(onClickListener);
		logoutRl.setOnClickListener(onClickListener);
		login_btn.setOnClickListener(onClickListener);
		shareRl.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {	
		//注册eventbus
		EventBus.getDefault().register(this);
		application = MyApplication.getInstance();
		// Sets the initial header for either state; later logins are picked up in onResume,
		// onActivityResult and onEventMainThread.
		if(application.userInfo != null){
			UserInfo user = application.userInfo;
			// A null portrait leaves the view's current image instead of parsing a null string.
			if(user.getPortrait() != null){
				minePortrait.setImageURI(Uri.parse(user.getPortrait()));
			}
			mineName.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			mineName.setText(user.getNickname());
		}else{
			login_btn.setVisibility(View.VISIBLE);
			mineName.setVisibility(View.GONE);
			
		}
		builder = new CustomDialog.Builder(getActivity());
		builder.setType(CustomDialog.CONFIRM);
		builder.setContent("是否退出当前账号");
		builder.setCancelable(true);
		builder.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Every login check in the click listener tests this field, so after clearing it
				// each gated entry leads to LoginActivity again.
				application.setUserInfo(null);		
				
				minePortrait.setImageURI(null);	
				mineName.setVisibility(View.GONE);
				login_btn.setVisibility(View.VISIBLE);
				// Persisted so the logged-out state is stored beyond the in-memory userInfo.
				SharedPreferencesUtil.setParam(Constants.AUTO_LOGIN, false);
				// Guarded by isShowing so a dialog that is already closed is not dismissed again.
				if(dialog.isShowing()){
					dialog.dismiss();
				}		
			}	
		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the logged-in case is handled; the logged-out layout stays as setControl or the
		// logout listener left it.
		if(application.userInfo != null){	
			if(application.userInfo.getPortrait() != null){
				minePortrait.setImageURI(Uri.parse(application.userInfo.getPortrait()));
			}
			mineName.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			mineName.setText(application.userInfo.getNickname());	
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the login launched here refreshes the header; a cancelled login
		// leaves the logged-out view.
		if(requestCode == REQUEST_LOGIN_CODE && resultCode == Activity.RESULT_OK){
			System.out.print("======================================");
			if(application.userInfo.getPortrait() !=null){
				minePortrait.setImageURI(Uri.parse(application.userInfo.getPortrait()));
			}
			mineName.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			mineName.setText(application.userInfo.getNickname());
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// 点击时 判断是否已经登录应用
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.login_btn://登录
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_CODE);
				break;
			case R.id.mine_portrait:
				// When a user is already set, clicking the portrait does nothing.
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}
				break;
			case R.id.collect_tab:
				// Same gate as the next four cases: with no user, LoginActivity opens for a
				// result, and RESULT_OK then refreshes the header through onActivityResult.
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}else{
					//我的收藏
					intent.setClass(getActivity(), CollectionActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.review_tab:
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}else{
					//我的评论
					intent.setClass(getActivity(), MineReviewListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.question_tab:
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}else{
					//我的提问
					intent.setClass(getActivity(), MineQuestionListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.setting_rl:
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}else{
					//设置
					intent.setClass(getActivity(), SettingActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.modify_password_rl:
				if(application.userInfo == null){
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}else{
					//修改密码
					intent.setClass(getActivity(), ModifyPasswordActivity.class);
					startActivity(intent);
				}
				break;
			// Share and about open without any login check.
			case R.id.share_rl:
				intent.setClass(getActivity(), ShareActivity.class);
				startActivity(intent);
				break;
			case R.id.about_rl:
				//关于
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.logout_rl:
				// The confirm dialog is offered only when a user is set; otherwise the had_logout
				// string is toasted.
				if(application.userInfo != null){
					dialog = builder.create();
					dialog.show();
				}else{
					Toast.makeText(getActivity(), R.string.had_logout, Toast.LENGTH_SHORT).show();
				}		
				break;
			default:
				break;
			}
		}
	};
	/**
	 * eventbus
	 * @param object
	 */
	public void onEventMainThread(Object object){	
		// With an Object parameter, EventBus delivers every event posted to the default bus here
		// on the main thread; the event is ignored and the header is rebuilt from userInfo.
		if(application.userInfo.getPortrait() != null){
			minePortrait.setImageURI(Uri.parse(application.userInfo.getPortrait()));	
		}
		mineName.setVisibility(View.VISIBLE);
		login_btn.setVisibility(View.GONE);
		mineName.setText(application.userInfo.getNickname());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the register call in setControl.
		EventBus.getDefault().unregister(this);
	}
}
