/*
 * Runs the app's main screen: five bottom tabs switch which fragment fills the R.id.fragment
 * container, and the back key needs two presses to exit. setFindViewById has to run before
 * setListener and setControl, because both use the tab views it looks up. setControl shows the
 * article fragment first and stores it in currentPrimaryItem, which every later click reads and
 * replaces. Each fragment is created on its first visit, then detached and reattached by tag.
 * onBackPressed, ExitTimerTask and onDestroy share the exit flag kept by TimerUser, and a Timer
 * thread clears that flag two seconds after the first press.
 */
package com.meldarel.sciencelife.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseFragmentActivity;
import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.ui.article.ArticleFragment;
import com.meldarel.sciencelife.ui.mine.MineFragment;
import com.meldarel.sciencelife.ui.picture.PictureFragment;
import com.meldarel.sciencelife.ui.special.SpecialFragment;
import com.meldarel.sciencelife.ui.video.VideoFragment;
import com.meldarel.sciencelife.utils.TimerUser;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * The tab containers serve as the bottom navigation; their selected state marks the visible
     * tab, and clearSelection resets it before each switch.
     */
    private LinearLayout articleTab;
    private LinearLayout pictureTab;
    private LinearLayout videoTab;
    private LinearLayout specialTab;
    private LinearLayout mineTab;
    private FragmentManager fragmentManager;
    /**
     * The same tag is used when a fragment is added and when it is looked up again, so each tab's
     * fragment is created once and reused afterwards.
     */
    private static final String ARTICLE_FRAGMENT = "ArticleFragment";
    private static final String PICTURE_FRAGMENT = "PictureFragment";
    private static final String VIDEO_FRAGMENT = "VideoFragment";
    private static final String SPECIAL_FRAGMENT = "SpecialFragment";
    private static final String MINE_FRAGMENT = "MineFragment";
    /**
     * Holds the fragment currently attached to the container; every switch detaches it, so it must
     * be non-null before the first click, and setControl makes sure of that.
     */
    private Fragment currentPrimaryItem = null;
    /**
     * Runs the exit-window reset on a background thread; onDestroy cancels it, and after that it
     * accepts no more tasks.
     */
    private Timer tExit = new Timer();
    private ExitTimerTask exitTimerTask = new ExitTimerTask();

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_activity);
    }

    @Override
    protected void setFindViewById() {
        articleTab = (LinearLayout) findViewById(R.id.article_tab);
        pictureTab = (LinearLayout) findViewById(R.id.picture_tab);
        videoTab = (LinearLayout) findViewById(R.id.video_tab);
        specialTab = (LinearLayout) findViewById(R.id.special_tab);
        mineTab = (LinearLayout) findViewById(R.id.mine_tab);
    }

    @Override
    protected void setListener() {
        articleTab.setOnClickListener(onClickListener);
        pictureTab.setOnClickListener(onClickListener);
        videoTab.setOnClickListener(onClickListener);
        specialTab.setOnClickListener(onClickListener);
        mineTab.setOnClickListener(onClickListener);
    }

    @Override
    protected void setControl() {
        // Starts on the article tab: its tab is marked selected and its fragment is added under
        // ARTICLE_FRAGMENT, so later clicks find it by tag instead of creating a second one.
        articleTab.setSelected(true);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ArticleFragment();
        fragmentTransaction.add(R.id.fragment, fragment, ARTICLE_FRAGMENT);
        currentPrimaryItem = fragment;
        // Commits even if the activity state was already saved; the change may then be lost on
        // restore, but no exception is thrown.
        fragmentTransaction.commitAllowingStateLoss();
        UmengUpdateAgent.update(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();// 清除状态
            // One transaction collects the whole switch, so detaching the old fragment and adding
            // or attaching the new one take effect together on commit.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            boolean isNew = false;
            switch (v.getId()) {
                case R.id.article_tab:
                    articleTab.setSelected(true);
                    fragment = fragmentManager.findFragmentByTag(ARTICLE_FRAGMENT);
                    // First visit to this tab: no fragment has the tag yet, so the old one is
                    // detached and the new one added in the same transaction, and isNew stops the
                    // later block from detaching again.
                    if (fragment == null) {
                        fragment = new ArticleFragment();
                        fragmentTransaction.detach(currentPrimaryItem);
                        fragmentTransaction.add(R.id.fragment, fragment, ARTICLE_FRAGMENT);
                        isNew = true;
                    }
                    break;
                case R.id.picture_tab:
                    pictureTab.setSelected(true);
                    fragment = fragmentManager.findFragmentByTag(PICTURE_FRAGMENT);
                    if (fragment == null) {
                        fragment = new PictureFragment();
                        fragmentTransaction.detach(currentPrimaryItem);
                        fragmentTransaction.add(R.id.fragment, fragment, PICTURE_FRAGMENT);
                        isNew = true;
                    }
                    break;
                case R.id.video_tab:
                    videoTab.setSelected(true);
                    fragment = fragmentManager.findFragmentByTag(VIDEO_FRAGMENT);
                    if (fragment == null) {
                        fragment = new VideoFragment();
                        fragmentTransaction.detach(currentPrimaryItem);
                        fragmentTransaction.add(R.id.fragment, fragment, VIDEO_FRAGMENT);
                        isNew = true;
                    }
                    break;
                case R.id.special_tab:
                    specialTab.setSelected(true);
                    fragment = fragmentManager.findFragmentByTag(SPECIAL_FRAGMENT);
                    if (fragment == null) {
                        fragment = new SpecialFragment();
                        fragmentTransaction.detach(currentPrimaryItem);
                        fragmentTransaction.add(R.id.fragment, fragment, SPECIAL_FRAGMENT);
                        isNew = true;
                    }
                    break;
                case R.id.mine_tab:
                    mineTab.setSelected(true);
                    fragment = fragmentManager.findFragmentByTag(MINE_FRAGMENT);
                    if (fragment == null) {
                        fragment = new MineFragment();
                        fragmentTransaction.detach(currentPrimaryItem);
                        fragmentTransaction.add(R.id.fragment, fragment, MINE_FRAGMENT);
                        isNew = true;
                    }
                    break;
                default:
                    break;
            }
            // Trace: going from article to picture for the first time adds picture and detaches
            // article above. Going back to article finds the detached fragment by tag, so this
            // block detaches picture and attaches article. Clicking the tab already shown leaves
            // fragment equal to currentPrimaryItem and commits an empty transaction.
            if (currentPrimaryItem != fragment) {
                // The visibility hints are swapped so that fragments checking getUserVisibleHint
                // or their menu visibility can tell which one is on screen.
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
                if (!isNew) {
                    fragmentTransaction.detach(currentPrimaryItem);
                    fragmentTransaction.attach(fragment);
                }
            }
            currentPrimaryItem = fragment;
            fragmentTransaction.commitAllowingStateLoss();
        }
    };

    /**
     * 清除状态
     */
    private void clearSelection() {
        articleTab.setSelected(false);
        pictureTab.setSelected(false);
        videoTab.setSelected(false);
        specialTab.setSelected(false);
        mineTab.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // 判断程序是否在两秒内按了两次返回键
        if (!TimerUser.getIsExit()) {
            TimerUser.setIsExit(true);
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            // 初始化timertask
            if (tExit != null) {
                if (exitTimerTask != null) {
                    // A TimerTask can be scheduled only once, so the pending task is cancelled and
                    // a fresh one is scheduled, which restarts the two-second window.
                    exitTimerTask.cancel();
                }
                exitTimerTask = new ExitTimerTask();
                tExit.schedule(exitTimerTask, 2000);
            }
        } else {
            TimerUser.setIsExit(false);
            // Marks the main screen as no longer live in the application instance before
            // finishing.
            MyApplication.getInstance().setmMainIsLive(false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束退出计时的线程，未到2秒的退出等待也随之结束
        tExit.cancel();
        // Resets the flag so that a later MainActivity does not start with the exit window already
        // open.
        TimerUser.setIsExit(false);
    }

    /**
     * 2秒后设置isExit为false
     */
    public class ExitTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, not the UI thread, and does nothing but clear the flag.
            TimerUser.setIsExit(false);
        }
    }
}
