/*
 * Binds a list of AlbumInfo to rows showing each album's cover, name and photo count. getView
 * reuses recycled rows through a ViewHolder stored in the view tag, so findViewById runs only when
 * a row is first inflated.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.AlbumInfo;
import com.meldarel.sciencelife.utils.ThumbnailsUtil;

import java.util.List;

/**
 * 相册选择弹窗列表 适配器
 */
public class AlbumFolderPopAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<AlbumInfo> list;

    public AlbumFolderPopAdapter(Context context, List<AlbumInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views cached; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_pop_list_item, parent, false);
            holder = new ViewHolder();
            holder.albumCover = (SimpleDraweeView) convertView.findViewById(R.id.album_cover);
            holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
            holder.albumCount = (TextView) convertView.findViewById(R.id.album_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo albumInfo = list.get(position);
        // 封面：有缩略图用缩略图，否则用原图
        String thumbnail = ThumbnailsUtil.getThumbnailPath(albumInfo.getImageId(), albumInfo.getAbsolutePath());
        holder.albumCover.setImageURI(Uri.parse("file://" + thumbnail));
        holder.albumName.setText(albumInfo.getAlbumName());
        // Throws if the album's photo list was never set; the count is shown as the list size
        // followed by 张, for example 12张.
        holder.albumCount.setText(albumInfo.getPhotoInfoList().size() + "张");
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView albumCover;
        TextView albumName;
        TextView albumCount;
    }
}
