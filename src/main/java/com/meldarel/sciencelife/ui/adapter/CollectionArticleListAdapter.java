/*
 * Lists collected news items, each row with a cover image, title, review count and a collect
 * button. Taps on that button go to an ItemCallback together with the row position, and subclasses
 * choose where the cover comes from by overriding getCoverUrl. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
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
 * 收藏中文章列表
 */
public class CollectionArticleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<NewsInfo> list;
    /**
     * Must be set through setCallback before any collect button is tapped, because the click
     * handler calls it without a null check.
     */
    private ItemCallback callback;

    public CollectionArticleListAdapter(Context context, List<NewsInfo> list) {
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
            convertView = inflater.inflate(R.layout.collection_article_list_item, parent, false);
            holder = new ViewHolder();
            holder.articleCover = (SimpleDraweeView) convertView.findViewById(R.id.collection_article_cover);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.collection_article_title);
            holder.articleReviewCount = (TextView) convertView.findViewById(R.id.collection_article_review_count);
            holder.articleCollectFlag = (ImageButton) convertView.findViewById(R.id.collection_article_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsInfo newsInfo = list.get(position);
        String coverUrl = getCoverUrl(newsInfo);
        // A null URL clears the image, so a recycled row does not keep the previous item's cover.
        if (coverUrl != null) {
            holder.articleCover.setImageURI(Uri.parse(coverUrl));
        } else {
            holder.articleCover.setImageURI(null);
        }
        holder.articleTitle.setText(newsInfo.getNewsTitle());
        // Prints the count followed by 评; for example, 5 becomes 5 评.
        holder.articleReviewCount.setText(newsInfo.getReviewCount() + " 评");
        // 取消收藏，每次绑定时重设监听器以带上当前位置
        holder.articleCollectFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clickCollection(v, position);
            }
        });
        return convertView;
    }

    /**
     * 封面图片地址：文章取imgUrl
     */
    protected String getCoverUrl(NewsInfo newsInfo) {
        // Returns null when the item has no image, and getView turns that into an empty cover.
        return newsInfo.getImgUrl();
    }

    /**
     * Receives the tapped view and the row's list position; the adapter itself neither removes the
     * item nor refreshes the list.
     */
    public interface ItemCallback {
        public void clickCollection(View v, int position);
    }

    public class ViewHolder {
        SimpleDraweeView articleCover;
        TextView articleTitle;
        TextView articleReviewCount;
        ImageButton articleCollectFlag;
    }
}
