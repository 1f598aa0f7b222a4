package com.meldarel.sciencelife.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.bean.NewsInfo;

import java.util.List;

/**
 * 收藏中视频列表
 */
public class CollectionVideoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<NewsInfo> list;
    private ItemCallback callback;

    public CollectionVideoListAdapter(Context context, List<NewsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collection_video_list_item, parent, false);
            holder = new ViewHolder();
            holder.videoCover = (SimpleDraweeView) convertView.findViewById(R.id.collection_video_cover);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.collection_video_title);
            holder.videoReviewCount = (TextView) convertView.findViewById(R.id.collection_video_review_count);
            holder.videoCollectFlag = (ImageButton) convertView.findViewById(R.id.collection_video_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsInfo newsInfo = list.get(position);
        if (newsInfo.getMovieUrl() != null) {
            holder.videoCover.setImageURI(Uri.parse(newsInfo.getMovieUrl()));
        }
        holder.videoTitle.setText(newsInfo.getNewsTitle());
        holder.videoReviewCount.setText(newsInfo.getReviewCount() + " 评");
        // 取消收藏，每次绑定时重设监听器以带上当前位置
        holder.videoCollectFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickCollection(v, position);
            }
        });
        return convertView;
    }

    public interface ItemCallback {
        public void clickCollection(View v, int position);
    }

    public class ViewHolder {
        SimpleDraweeView videoCover;
        TextView videoTitle;
        TextView videoReviewCount;
        ImageButton videoCollectFlag;
    }
}
