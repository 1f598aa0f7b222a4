/*
 * Binds Share entries to grid cells that hold an icon and a name. Cells are recycled through a
 * ViewHolder kept in the view tag, so views are looked up only once per inflated cell.
 */
package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.Share;

import java.util.List;

/**
 * 分享方式网格 适配器
 */
public class ShareGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Share> list;

    public ShareGridAdapter(Context context, List<Share> list) {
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
        // Ids are positions, so an item's id always equals its index in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the grid's layout params without attaching the
            // cell, since the grid attaches it itself.
            convertView = inflater.inflate(R.layout.share_grid_item, parent, false);
            holder = new ViewHolder();
            holder.shareImg = (ImageView) convertView.findViewById(R.id.share_img);
            holder.shareName = (TextView) convertView.findViewById(R.id.share_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position lies between 0 and getCount() minus 1, so this lookup stays in range as long as
        // the list is not changed.
        Share share = list.get(position);
        // 图标和名称都是资源id
        holder.shareImg.setImageResource(share.getShareImg());
        holder.shareName.setText(share.getShareName());
        return convertView;
    }

    private class ViewHolder {
        ImageView shareImg;
        TextView shareName;
    }
}
