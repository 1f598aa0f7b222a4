/*
 * Reuses the view-per-page pager adapter unchanged for picture detail pages, adding only its own
 * constructor.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 图片详情每页视图的适配器，与头条轮播相同：每页一个视图
 */
public class PictureDetailAdapter extends HeadlineImgListAdapter {

    public PictureDetailAdapter(Context context, List<View> list) {
        super(context, list);
    }
}
