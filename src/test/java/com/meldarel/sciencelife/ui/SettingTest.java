/*
 * Tests SettingActivity for a logged-in member. It checks that the member's nickname and portrait
 * are shown, that the nickname goes to ModifyNicknameActivity and the edited one comes back, and
 * that feedback opens. It also checks that a locally picked picture is uploaded and its URL shown
 * here and on the mine tab. A camera photo must still reach CropPhotoActivity after the activity
 * is recreated. Started activities are read from the Robolectric shadow and results are fed back
 * through receiveResult, so the other screens never actually run.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.bean.UserInfo;
import com.meldarel.sciencelife.ui.common.CropPhotoActivity;
import com.meldarel.sciencelife.ui.common.PhotoFolderActivity;
import com.meldarel.sciencelife.ui.mine.FeedBackActivity;
import com.meldarel.sciencelife.ui.mine.ModifyNicknameActivity;
import com.meldarel.sciencelife.ui.mine.SettingActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings. */
public class SettingTest extends TestSupport {

	private static String nextStarted(Activity activity) {
		// Peeks without consuming the intent, so a test can check the class and then take the same
		// intent with getNextStartedActivityForResult.
		return shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName();
	}

	@Test
	public void showsTheMemberAndChangesTheNickname() throws Exception {
		UserInfo user = loginMember(newPhone(), "secret1");
		// Set only on the local user object. The URL points at an image the test server serves
		// from img/ on its real port.
		String portrait = "http://127.0.0.1:" + server.getPort() + "/news/web/img/teal.png";
		user.setPortrait(portrait);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView nickname = (TextView) setting.findViewById(R.id.setting_nickname);
		assertEquals(user.getNickname(), nickname.getText().toString());
		assertEquals(portrait, imageUri((SimpleDraweeView) setting.findViewById(R.id.setting_portrait)).toString());

		setting.findViewById(R.id.nickname_rl).performClick();
		assertEquals(ModifyNicknameActivity.class.getName(), nextStarted(setting));
		Intent modify = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(user.getNickname(), modify.getStringExtra("nickName"));
		// RESULT_OK with a nickName extra plays the edit screen returning, and the label updates
		// in the same activity instance.
		shadowOf(setting).receiveResult(modify, Activity.RESULT_OK, new Intent().putExtra("nickName", "星空"));
		assertEquals("星空", nickname.getText().toString());

		setting.findViewById(R.id.feedback_rl).performClick();
		// Feedback is started without a result, so it is read with getNextStartedActivity and not
		// the for-result variant.
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void localPictureIsUploadedAndShownHereAndOnTheMineTab() throws Exception {
		loginMember(newPhone(), "secret1");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The mine tab is opened first, so its portrait view exists and can be checked after the
		// upload.
		main.findViewById(R.id.mine_tab).performClick();
		waitUntil(() -> main.findViewById(R.id.mine_portrait) != null);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View bottom = setting.findViewById(R.id.bottom_layout);

		setting.findViewById(R.id.portrait_rl).performClick();
		// Tapping the portrait row shows the bottom panel of choices; choosing local pictures
		// hides it and starts PhotoFolderActivity for a result.
		assertTrue(bottom.isShown());
		setting.findViewById(R.id.local_pic_tv).performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(PhotoFolderActivity.class.getName(), nextStarted(setting));
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;

		File jpeg = new File(setting.getCacheDir(), "crop.jpg");
		// A real 16×16 JPEG is written to the cache dir and returned as cropPath, as the crop step
		// would return it.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cropPath", jpeg.getAbsolutePath()));
		// The upload is asynchronous, and the member's portrait stays null until the server's
		// reply sets it.
		waitUntil(() -> MyApplication.getInstance().userInfo.getPortrait() != null);
		String url = MyApplication.getInstance().userInfo.getPortrait();
		// The server keeps the uploaded bytes and serves them at the returned URL, so an equal
		// length shows the whole file arrived.
		assertEquals(jpeg.length(), new URL(url).openConnection().getContentLengthLong());
		assertEquals(url, imageUri((SimpleDraweeView) setting.findViewById(R.id.setting_portrait)).toString());
		assertEquals(url, imageUri((SimpleDraweeView) main.findViewById(R.id.mine_portrait)).toString());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takePhotoLeadsToCropAndCancelHidesTheChoices() throws Exception {
		loginMember(newPhone(), "secret1");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		Activity setting = controller.get();
		setting.findViewById(R.id.portrait_rl).performClick();
		setting.findViewById(R.id.photo_pic_tv).performClick();
		Intent camera = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is given an output Uri to a file that the activity has already created.
		assertTrue(new File(output.getPath()).exists());

		// 相机在前台时本页被回收重建
		setting = controller.recreate().get();
		// The result reaches the new instance. The crop intent below carries the same Uri, so the
		// output Uri must survive recreation.
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(CropPhotoActivity.class.getName(), nextStarted(setting));
		Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(output, crop.getParcelableExtra("cameraUri"));
		// A crop result with code 2 is answered by starting the camera capture again.
		shadowOf(setting).receiveResult(crop, 2, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(setting).getNextStartedActivityForResult().intent.getAction());

		setting.findViewById(R.id.portrait_rl).performClick();
		setting.findViewById(R.id.cancel_tv).performClick();
		// Cancel hides the bottom panel without starting anything.
		assertEquals(View.GONE, setting.findViewById(R.id.bottom_layout).getVisibility());
	}
}
