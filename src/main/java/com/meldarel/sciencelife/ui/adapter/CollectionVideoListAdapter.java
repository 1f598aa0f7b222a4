/*
 * Collection list for video items. It reuses the article row layout and callback, and changes only
 * where the cover comes from.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;

import com.meldarel.sciencelife.bean.NewsInfo;

import java.util.List;

/**
 * 收藏中视频列表：行与文章相同，封面取视频的首张图片
 */
public class CollectionVideoListAdapter extends CollectionArticleListAdapter {

    public CollectionVideoListAdapter(Context context, List<NewsInfo> list) {
        super(context, list);
    }

    @Override
    protected String getCoverUrl(NewsInfo newsInfo) {
        // Feeds the video URL to the cover image view.
        return newsInfo.getMovieUrl();
    }
}
