/*
 * Shows photos in a three-column grid of square cells, each one loaded from a thumbnail file. The
 * constructor computes the cell side once from the screen width. getView applies that side to
 * every new or recycled cell, then points the image at the thumbnail path that ThumbnailsUtil
 * returns for the photo's id and path.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.PhotoInfo;
import com.meldarel.sciencelife.utils.ThumbnailsUtil;
import com.meldarel.sciencelife.utils.Tools;

import java.io.File;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

    private List<PhotoInfo> photoInfoList;
    private LayoutInflater inflater;
    private int width;

    public PhotoListAdapter(Context context, List<PhotoInfo> photoInfoList) {
        inflater = LayoutInflater.from(context);
        this.photoInfoList = photoInfoList;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pxWidth = dm.widthPixels;

        int pxSpace = Tools.dip2px(context, 16.0F);
        // The cell side is the screen width minus 16dp, converted to pixels by Tools.dip2px,
        // divided by three with integer division. For example, if the screen is 1080px wide and
        // the 16dp come to 48px, each cell is (1080 - 48) / 3 = 344px.
        width = (pxWidth - pxSpace) / 3;
    }


    @Override
    public int getCount() {
        return photoInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_folder_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.photoImage = (SimpleDraweeView) convertView.findViewById(R.id.photo_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PhotoInfo photoInfo = photoInfoList.get(position);
        // Width and height both take the computed side, which makes each cell square whatever size
        // the layout params held before.
        ViewGroup.LayoutParams layoutParams = viewHolder.photoImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        viewHolder.photoImage.setLayoutParams(layoutParams);

        // The image is set only when the PhotoInfo exists and its file is still on disk; otherwise
        // no URI is assigned in this call.
        if (photoInfo != null) {
            File f = new File(photoInfo.getAbsolutePath());
            if (f.exists()) {
                String thumbnail = ThumbnailsUtil.getThumbnailPath(photoInfo.getImageId(), photoInfo.getAbsolutePath());

                viewHolder.photoImage.setImageURI(Uri.parse("file://" + thumbnail));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView photoImage;
    }

}
