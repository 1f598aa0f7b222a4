/*
 * Serves the three collection tabs, articles, pictures and videos, at positions 0, 1 and 2 of a
 * pager. Each fragment is created lazily on its first request and kept in a field, so later
 * getItem calls for the same position return the same instance.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldarel.sciencelife.ui.mine.CollectionArticleFragment;
import com.meldarel.sciencelife.ui.mine.CollectionPictureFragment;
import com.meldarel.sciencelife.ui.mine.CollectionVideoFragment;

/**
 * 收藏模块 Fragment 适配器
 */
public class CollectionFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Holds the last fragment handed out. A position outside 0 to 2 matches no case and returns
     * whatever this holds, which is null before any valid call.
     */
    private Fragment currentItem;
    private Fragment articleFragment;
    private Fragment pictureFragment;
    private Fragment videoFragment;

    public CollectionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (articleFragment == null) {
                    articleFragment = new CollectionArticleFragment();
                }
                currentItem = articleFragment;
                break;
            case 1:
                if (pictureFragment == null) {
                    pictureFragment = new CollectionPictureFragment();
                }
                currentItem = pictureFragment;
                break;
            case 2:
                if (videoFragment == null) {
                    videoFragment = new CollectionVideoFragment();
                }
                currentItem = videoFragment;
                break;
        }
        return currentItem;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the switch cases in getItem.
        return 3;
    }
}
