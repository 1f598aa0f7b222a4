/*
 * Supplies one ArticleChildFragment page per ArticleChannel in the list to a pager built on the
 * support FragmentPagerAdapter. Each page learns its channel only through its arguments Bundle.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldarel.sciencelife.bean.ArticleChannel;
import com.meldarel.sciencelife.ui.article.ArticleChildFragment;

import java.util.List;

public class ArticleChildFragmentAdapter extends FragmentPagerAdapter {

    private List<ArticleChannel> list;


    public ArticleChildFragmentAdapter(FragmentManager fm, List<ArticleChannel> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, and FragmentPagerAdapter calls this only when
        // its FragmentManager holds no fragment for that position. The channel index and channelId
        // reach the page only through these two argument keys.
        ArticleChildFragment fragment = new ArticleChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentChannelPosition", position);
        bundle.putString("channelId", list.get(position).getChannelId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

}
